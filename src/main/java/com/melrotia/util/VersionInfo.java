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
        final String caller = new Throwable().getStackTrace()[1].getClassName();
        for (String pkg = caller.contains(".") ? caller.substring(0, caller.lastIndexOf('.')) : ""; !pkg.isEmpty(); pkg = pkg.contains(".") ? pkg.substring(0, pkg.lastIndexOf('.')) : "") {
            try {
                final VersionAnnotation version = Class.forName(pkg + ".package-info", false, VersionInfo.class.getClassLoader())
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
        try {
            final InputStream in = VersionInfo.class.getResourceAsStream("version.properties");
            if (in != null) {
                try {
                    props.load(in);
                } finally {
                    in.close();
                }
            }
        } catch (IOException e) {
            // no build version recorded
        }
        return props.getProperty("version", "unknown");
    }
}
