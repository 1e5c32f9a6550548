/*
 * Presents an MBeanServer that lives in this same JVM as a connection, handing it straight to the
 * inherited NonBridgedConnection operations with no connector, attach or reconnect step. The
 * connection counts as up from construction.
 */
package com.talbetor.jmx;

import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.util.Utils;

import java.util.concurrent.ScheduledFuture;

import javax.management.MBeanServer;
import javax.management.remote.JMXServiceURL;

public class LocalPlatformConnection
        extends NonBridgedConnection {
    /**
     * Used directly as the MBeanServerConnection, since the javax MBeanServer interface extends
     * that interface.
     */
    private final MBeanServer jmxMBeanServer;

    public LocalPlatformConnection(com.talbetor.shellobjects.MBeanServer mbeanServer, String name, MBeanServer jmxMBeanServer) {
        super(mbeanServer, name);
        this.jmxMBeanServer = jmxMBeanServer;
        // The status is set before the null check, so the connection reports connected even
        // without a shell server.
        setJmxConnectionStatus(true);
        // The shell server may be null. In that case only the status is set: no connect time is
        // recorded and no events fire. The server restores its listeners once it is complete.
        if (mbeanServer != null) {
            setLastConnectActionTime(System.currentTimeMillis());
            this.getMBeanServerMBean().fireConnectionStatusChange(true, getMBeanServer().getName());
            this.getMBeanServerAdminMBean().fireConnectionStatusChange(true, getMBeanServer().getName());
        }
    }

    public void initialConnect(JmxConnectionKeepAliveService keepAliveService) {

    }

    public void closeJmxConnection()
            throws StatementException {

    }

    public void forceReconnect()
            throws StatementException {

    }

    public void setServiceUrl(String url, JMXServiceURL serviceUrl) {

    }

    public void setUseAgent(boolean useAgent) {

    }

    public boolean isLocalPlatformConnection() {
        return true;
    }

    public ScheduledFuture<?> getScheduledFuture() {
        return null;
    }

    @Override
    public MBeanServer getJmxMBeanServer() {
        return this.jmxMBeanServer;
    }

    public String toString() {
        return String.format("%s localhost connection", Utils.quote(this.getName()));
    }
}
