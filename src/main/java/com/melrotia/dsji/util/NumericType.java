package com.melrotia.dsji.util;

import com.google.common.collect.ImmutableList;
import com.google.common.primitives.Primitives;

import java.util.List;

/**
 * Ranking of the numeric types, lowest first: Byte, Short, Integer, Long, Float, Double. Primitive
 * classes rank as their wrappers.
 */
public class NumericType {
    private static final List<Class<?>> RANKING =
            ImmutableList.<Class<?>>of(Byte.class, Short.class, Integer.class, Long.class, Float.class, Double.class);

    private static int getRank(final Class<?> clazz) {
        return RANKING.indexOf(Primitives.wrap(clazz));
    }

    /**
     * Returns the class of the highest ranking value, e.g. (Integer, Long) gives Long.class. A
     * value of any other Number class is returned as soon as it is met.
     */
    public static Class<?> getHighestRankingNumericArg(final Object... objs) {
        Class<?> retval = Byte.class;
        for (final Object obj : objs) {
            final Class<?> clazz = obj.getClass();
            if (getRank(clazz) < 0)
                return clazz;
            if (getRank(clazz) > getRank(retval))
                retval = clazz;
        }
        return retval;
    }

    /**
     * Float and Double results are computed in double, every other numeric type in long.
     */
    public static boolean useDecimalNumericArgs(final Class<?> clazz) {
        return getRank(clazz) >= getRank(Float.class);
    }

    /**
     * True when a value of clazz fits matchClass by widening, e.g. (Long, Integer) is true and
     * (Integer, Long) false. Number accepts every numeric class.
     */
    public static boolean isAssignable(final Class<?> matchClass, final Class<?> clazz) {
        if (Primitives.wrap(matchClass).isAssignableFrom(Primitives.wrap(clazz)))
            return true;
        return getRank(matchClass) >= 0 && getRank(clazz) >= 0 && getRank(clazz) <= getRank(matchClass);
    }

    public static boolean isANumber(final Class<?> clazz) {
        return Number.class.isAssignableFrom(Primitives.wrap(clazz));
    }
}
