package com.melrotia.polydsl.xmpp;

import org.jivesoftware.smack.util.StringUtils;

public class XmppUtils {

    /**
     * "user@host/resource" gives "user@host"; a JID without a resource is returned as it is.
     */
    public static String getJidWithoutResource(final String jid) {
        return StringUtils.parseBareAddress(jid);
    }
}
