package com.melrotia.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The version a program reports: the VersionAnnotation of the caller's package or of the nearest
 * package above it that declares one, else the version of the build.
 */
public class VersionInfo {
    public static String getVersion() {
        final Class<?> caller = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE).getCallerClass();
        for (String pkg = caller.getPackageName(); !pkg.isEmpty(); pkg = pkg.contains(".") ? pkg.substring(0, pkg.lastIndexOf('.')) : "") {
            try {
                final VersionAnnotation version = Class.forName(pkg + ".package-info", false, caller.getClassLoader())
                        .getAnnotation(VersionAnnotation.class);
                if (version != null)
                    return String.format("%s (%s)", version.version(), version.date());
            } catch (ClassNotFoundException e) {
                // this package declares no version
            }
        }
        return getBuildVersion();
    }

    private static String getBuildVersion() {
        final Properties props = new Properties();
        try (InputStream in = VersionInfo.class.getResourceAsStream("version.properties")) {
            if (in != null)
                props.load(in);
        } catch (IOException e) {
            // no build version recorded
        }
        return props.getProperty("version", "unknown");
    }
}
