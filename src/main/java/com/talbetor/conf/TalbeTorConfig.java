/*
 * Holds fixed names and version strings, and reads tunable settings through PropertyUtils under
 * talbetor.* keys, each getter passing a built-in default. The platform and system names and their
 * service: URLs identify the two local MBean servers, matched case-insensitively by isLocalName
 * and isLocalUrl.
 */
package com.talbetor.conf;

import com.google.common.base.Strings;
import com.melrotia.util.PropertyUtils;

public class TalbeTorConfig {
    public static final String VERSION = "1.0";
    public static final String BRIDGE_VERSION = "1.0";
    public static final String PLATFORM = "platform";
    /**
     * Evaluates to "service:platform"; SYSTEMURL likewise evaluates to "service:system".
     */
    public static final String PLATFORMURL = "service:" + PLATFORM;
    public static final String SYSTEM = "system";
    public static final String SYSTEMURL = "service:" + SYSTEM;
    public static final String DOMAIN = "com.talbetor";
    /**
     * Appending a type name gives an ObjectName string, for example "com.talbetor:type=Timer".
     */
    public static final String PREFIX = DOMAIN + ":type=";

    public static final String UNNMAMED = "Unnamed";
    public static final String DYNAMIC = "Dynamic";

    public static String getJmxAdminUrl() {
        return PropertyUtils.getProperty("talbetor.admin.url", "service:jmx:rmi:///jndi/rmi://:9999/jmxrmi");
    }

    public static boolean useJmxAgent() {
        return PropertyUtils.getProperty("talbetor.agent.enable", false);
    }

    public static int getServerThreadPoolSize() {
        return PropertyUtils.getProperty("talbetor.server.threadpool.size", 25);
    }

    public static int getClientThreadPoolSize() {
        return PropertyUtils.getProperty("talbetor.client.threadpool.size", 25);
    }

    public static int getClientConnectDelaySecs() {
        return PropertyUtils.getProperty("talbetor.client.connect.delay.secs", 5);
    }

    public static int getClientConnectTimeOutMillis() {
        return PropertyUtils.getProperty("talbetor.client.connection.timeout.millis", 500);
    }

    public static int getJmxClientConnectionCheckPeriodMillis() {
        // Reads the key talbetor.jmxclient.connection.timeout.millis, so that key configures this
        // period; the server variant below reads the matching jmxserver key.
        return PropertyUtils.getProperty("talbetor.jmxclient.connection.timeout.millis", 10000);
    }

    public static int getJmxServerConnectionCheckPeriodMillis() {
        return PropertyUtils.getProperty("talbetor.jmxserver.connection.timeout.millis", 3000);
    }

    public static int getServerPort() {
        return PropertyUtils.getProperty("talbetor.server.port", 7003);
    }

    /**
     * Exact match ignoring case: "SERVICE:System" gives true, "service:system/x" gives false, and
     * null or an empty string returns false before any comparison.
     */
    public static boolean isLocalUrl(String url) {
        if (Strings.isNullOrEmpty(url))
            return false;
        return url.equalsIgnoreCase(SYSTEMURL) || url.equalsIgnoreCase(PLATFORMURL);
    }

    /**
     * Compares plain names, e.g. "Platform" gives true; a URL such as "service:platform" gives
     * false here and must go through isLocalUrl.
     */
    public static boolean isLocalName(String name) {
        if (Strings.isNullOrEmpty(name))
            return false;
        return name.equalsIgnoreCase(SYSTEM) || name.equalsIgnoreCase(PLATFORM);
    }
}
