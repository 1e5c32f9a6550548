/*
 * Shared base for posts that start a connector. At creation it captures the session name, auth
 * token, MBean server name, check period and dynamic flag, and it derives the client name from the
 * session's user group and the server name.
 */
package com.talbetor.bridge.msgs.server;

import com.talbetor.bridge.msgs.common.RequestFromServer;
import com.talbetor.shellobjects.GenericConnectorContext;
import com.talbetor.shellobjects.GenericSession;
import com.melrotia.abob.common.GenericPost;

import java.util.concurrent.atomic.AtomicLong;

public abstract class StartGenericConnectorPost
        extends RequestFromServer
        implements GenericPost {

    private static final long serialVersionUID = -2267739894503178080L;

    /**
     * The counter is static, so its numbering is shared by every subclass instance in this JVM and
     * is not part of the serialized post.
     */
    private static final AtomicLong counter = new AtomicLong(0L);

    private final String clientName;
    private final String clientSessionName;
    private final String clientSessionAuthToken;
    private final String mbeanServerName;
    private final long checkPeriod;
    private final boolean dynamicConnector;

    protected StartGenericConnectorPost(final GenericSession session,
                                        final String mbeanServerName,
                                        final long checkPeriod,
                                        final boolean dynamicConnector) {
        this.clientSessionName = session.getName();
        this.clientSessionAuthToken = session.getAuthToken();
        // A null name is replaced by a sequential placeholder: for example, the first two unnamed
        // posts get "Unnamed-1" and "Unnamed-2".
        this.mbeanServerName = (mbeanServerName != null)
                               ? mbeanServerName
                               : String.format("%s-%d", "Unnamed", counter.incrementAndGet());
        this.checkPeriod = checkPeriod;
        this.dynamicConnector = dynamicConnector;

        // This line must run after mbeanServerName is assigned, because it reads the resolved name
        // through the getter; a session whose user group is null fails here.
        this.clientName = GenericConnectorContext.generateClientName(session.getUserGroup().getName(), this.getMBeanServerName());
    }

    public String getClientName() {
        return this.clientName;
    }

    protected String getClientSessionName() {
        return this.clientSessionName;
    }

    protected String getClientSessionAuthToken() {
        return this.clientSessionAuthToken;
    }

    protected String getMBeanServerName() {
        return this.mbeanServerName;
    }

    protected long getCheckPeriod() {
        return this.checkPeriod;
    }

    protected boolean isDynamicConnector() {
        return this.dynamicConnector;
    }
}
