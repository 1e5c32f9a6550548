package com.melrotia.abob.common;

import com.melrotia.util.PropertyUtils;

import java.util.regex.Pattern;

import org.jboss.netty.handler.codec.serialization.ClassResolver;
import org.jboss.netty.handler.codec.serialization.ClassResolvers;

/**
 * The object decoders of both ends resolve only the classes whose names match the system property
 * abob.accepted.classes: comma-separated names, where a trailing * matches any rest. An array is
 * judged by its element class, and a primitive array is always accepted.
 */
public class AcceptedClassResolver
        implements ClassResolver {
    private static final Pattern PRIMITIVE_ARRAY = Pattern.compile("\\[+[ZBCSIJFD]");
    private static final Pattern OBJECT_ARRAY = Pattern.compile("^\\[+L(.*);$");

    private final ClassResolver resolver = ClassResolvers.weakCachingResolver(null);
    private final String[] patterns = PropertyUtils.getStringListProperty("abob.accepted.classes",
                                                                          "java.*,javax.*,com.melrotia.*,com.talbetor.*");

    public Class<?> resolve(final String className)
            throws ClassNotFoundException {
        // Not a ClassNotFoundException, after which the stream would load the class itself
        if (!PRIMITIVE_ARRAY.matcher(className).matches() && !isAccepted(OBJECT_ARRAY.matcher(className).replaceFirst("$1")))
            throw new SecurityException("Class not accepted: " + className);
        return this.resolver.resolve(className);
    }

    private boolean isAccepted(final String name) {
        for (final String pattern : this.patterns) {
            if (pattern.endsWith("*") ? name.startsWith(pattern.substring(0, pattern.length() - 1)) : name.equals(pattern))
                return true;
        }
        return false;
    }
}
