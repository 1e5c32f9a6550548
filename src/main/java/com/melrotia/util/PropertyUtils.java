/*
 * Static helpers over JVM system properties: typed reads with defaults, required reads that throw
 * MissingRequiredPropertyException when a value is absent or empty, and writes that stringify
 * primitives. They also parse comma lists and copy out the properties whose names fall outside a
 * fixed set of platform prefixes. Every typed reader treats an empty string the same as an unset
 * property. Unparseable numbers are logged and replaced by the default rather than thrown.
 */
package com.melrotia.util;

import com.google.common.base.Strings;

import java.util.List;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PropertyUtils {
    private static final Log logger = LogFactory.getLog(PropertyUtils.class);

    public static Properties getCommandLineProperties() {
        Properties properties = new Properties();
        // Each key is checked against isSystemName's prefixes, and only keys outside them are
        // copied; the cast assumes every key is a String.
        for (Object keyobj : System.getProperties()
                                   .keySet()) {
            final String key = (String) keyobj;
            if (!isSystemName(key))
                properties.setProperty(key, System.getProperties()
                                                  .getProperty(key));
        }

        return properties;
    }

    public static boolean compareProperty(String key, String defaultValue, String matchValue) {
        // Case-insensitive match against the property's value, or against defaultValue when the
        // property is unset or empty.
        return getProperty(key, defaultValue).equalsIgnoreCase(matchValue);
    }

    public static void setProperty(String key, String value) {
        System.setProperty(key, value);
    }

    public static void setProperty(String key, boolean value) {
        setProperty(key, "" + value);
    }

    public static void setProperty(String key, int value) {
        setProperty(key, "" + value);
    }

    public static void setProperty(String key, long value) {
        setProperty(key, "" + value);
    }

    public static <T> T getRequiredProperty(String key) {
        final String prop = System.getProperty(key);
        // Returns the raw String under an unchecked cast, so a caller that binds T to a non-String
        // type gets a ClassCastException at its own assignment.
        if (!Strings.isNullOrEmpty(prop))
            return (T) prop;
        else
            throw new MissingRequiredPropertyException(key);
    }

    public static String getProperty(String key, String defaultValue) {
        final String prop = System.getProperty(key);
        if (!Strings.isNullOrEmpty(prop)) {
            return prop;
        } else {
            return defaultValue;
        }
    }

    public static int getProperty(String key, int defaultValue) {
        final String prop = System.getProperty(key);
        if (!Strings.isNullOrEmpty(prop)) {
            try {
                // Example: 42 gives 42, while 12x throws NumberFormatException, which is logged
                // and answered with defaultValue.
                return new Integer(prop);
            } catch (NumberFormatException e) {
                logger.error("Bad property value: " + prop, e);
                return defaultValue;
            }
        } else {
            return defaultValue;
        }
    }

    public static long getProperty(String key, long defaultValue) {
        final String prop = System.getProperty(key);
        if (!Strings.isNullOrEmpty(prop)) {
            try {
                return new Long(prop);
            } catch (NumberFormatException e) {
                logger.error("Bad property value: " + prop, e);
                return defaultValue;
            }
        } else {
            return defaultValue;
        }
    }

    public static boolean getProperty(String key, boolean defaultValue) {
        final String prop = System.getProperty(key);
        if (!Strings.isNullOrEmpty(prop)) {
            try {
                // Boolean.valueOf does not throw; true in any letter case gives true, and anything
                // else, such as yes, gives false rather than the default.
                return Boolean.valueOf(prop);
            } catch (Exception e) {
                logger.error("Bad value: " + prop + " for property: " + key, e);
                return defaultValue;
            }
        } else {
            return defaultValue;
        }
    }

    public static String[] getRequiredStringListProperty(String propertyName) {
        return getStringList((String) getRequiredProperty(propertyName));
    }

    public static String[] getStringListProperty(String propertyName, String defaultVal) {
        return getStringList(getProperty(propertyName, defaultVal));
    }

    public static String[] getStringListProperty(String propertyName) {
        final String prop = System.getProperty(propertyName);
        // Unset gives an empty array, but a set empty value goes through getStringList and yields
        // one empty string.
        return prop == null ? new String[0] : getStringList(prop);
    }

    public static String[] getStringList(String propertyList) {
        // Only space characters are stripped before splitting, so a, b ,c gives a, b and c; split
        // drops trailing empty fields, so a,b, gives two entries.
        final String[] retval = propertyList.replaceAll(" ", "")
                                            .split(",");
        return retval;
    }

    public static boolean isSystemName(String name) {
        // A plain prefix test, so gopherProxySet also matches any longer name that starts with it.
        final String[] systemPrefixes = {"java.", "sun.", "user.", "apple.", "catalina.", "tomcat.", "common.",
                                         "package.", "shared.", "server.", "mrj.", "os.", "awt.", "file.", "line.",
                                         "gopherProxySet", "path."};
        for (String systemPrefix : systemPrefixes) {
            if (name.startsWith(systemPrefix))
                return true;
        }
        return false;
    }

    public static String checkLocations(List<String> locs) {
        // Returns the first entry that Utils.directoryExists accepts, after a warning for each
        // entry tried before it; returns null when none match or the list is empty.
        for (String loc : locs) {
            if (Utils.directoryExists(loc))
                return loc;
            logger.warn("Could not find: " + loc);
        }

        return null;
    }
}
