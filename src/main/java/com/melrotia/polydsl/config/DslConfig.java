/*
 * Static accessors that map each server setting to its property key through PropertyUtils. The
 * required getters leave missing keys to PropertyUtils, while xmpp.resource, the sshd host key
 * file and the sshd port fall back to defaults.
 */
package com.melrotia.polydsl.config;

import com.melrotia.util.PropertyUtils;

public class DslConfig {

    /**
     * The XMPP hosts, usernames and passwords are read as separate lists under their own keys.
     */
    public static String[] getXmppHosts() {
        return PropertyUtils.getRequiredStringListProperty("xmpp.host");
    }

    public static String[] getXmppUsernames() {
        return PropertyUtils.getRequiredStringListProperty("xmpp.username");
    }

    public static String[] getXmppPasswords() {
        return PropertyUtils.getRequiredStringListProperty("xmpp.password");
    }

    public static String[] getXmppResources() {
        return PropertyUtils.getStringListProperty("xmpp.resource", "");
    }

    public static String getSshdHostKeyProvider() {
        return PropertyUtils.getProperty("sshd.hostkey.file", "hostkey.ser");
    }

    public static int getSshdPort() {
        return PropertyUtils.getProperty("sshd.port.number", 7007);
    }

    public static String getImapHost() {
        // The IMAP values are cast to String, so a stored value of another type fails with
        // ClassCastException.
        return (String) PropertyUtils.getRequiredProperty("imap.host.name");
    }

    public static String getImapUsername() {
        return (String) PropertyUtils.getRequiredProperty("imap.user.name");
    }

    public static String getImapPassword() {
        return (String) PropertyUtils.getRequiredProperty("imap.user.password");
    }

    public static String getImapFromEmail() {
        return (String) PropertyUtils.getRequiredProperty("imap.from.email");
    }

    public static String getImapFromName() {
        return (String) PropertyUtils.getRequiredProperty("imap.from.name");
    }
}
