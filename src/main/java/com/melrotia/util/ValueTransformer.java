package com.melrotia.util;

import com.google.common.base.Function;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Collection;

/**
 * Applies a function to each value of a collection or array and returns the results as an array
 * of the element class, as MXBean getters must.
 */
public class ValueTransformer<F, T> {
    private final Function<F, T> function;

    public static <F, T> ValueTransformer<F, T> newValueTransformer(Function<F, T> function) {
        return new ValueTransformer<F, T>(function);
    }

    private ValueTransformer(Function<F, T> function) {
        this.function = function;
    }

    @SuppressWarnings("unchecked")
    public T[] transform(Collection<F> values, Class<T> elementClass) {
        final T[] retval = (T[]) Array.newInstance(elementClass, values.size());
        int i = 0;
        for (final F value : values)
            retval[i++] = function.apply(value);
        return retval;
    }

    public T[] transform(F[] values, Class<T> elementClass) {
        return transform(Arrays.asList(values), elementClass);
    }
}
