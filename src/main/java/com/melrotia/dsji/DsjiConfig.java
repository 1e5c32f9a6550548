/*
 * Reads the admin XMPP connection settings from properties. The host, username and password are
 * required through PropertyUtils.getRequiredProperty; the resource is optional.
 */
package com.melrotia.dsji;

import com.melrotia.util.PropertyUtils;

/**
 * Static accessors for the admin XMPP account settings.
 */
public class DsjiConfig {

    public static String getAdminXmppHost() {
        return PropertyUtils.getRequiredProperty("admin.xmpp.host");
    }

    public static String getAdminXmppUsername() {
        return PropertyUtils.getRequiredProperty("admin.xmpp.username");
    }

    public static String getAdminXmppPassword() {
        return PropertyUtils.getRequiredProperty("admin.xmpp.password");
    }

    public static String getAdminXmppResource() {
        // Optional, defaulting to "".
        return PropertyUtils.getProperty("admin.xmpp.resource", "");
    }
}
