/*
 * Attaches to a local JVM by process id through the Attach API and opens a JMX connector to the
 * management agent inside it, starting that agent when the target has none running. The
 * constructor does all the connecting: getLocalConnection returns the connector, then the
 * connection is marked up, listeners are restored and status events fire. After that,
 * getJmxMBeanServer serves every inherited NonBridgedConnection operation by asking that connector
 * for its MBeanServerConnection.
 */
package com.talbetor.jmx;

import com.talbetor.shellobjects.MBeanServer;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.util.Utils;
import com.sun.tools.attach.VirtualMachine;
import com.sun.tools.attach.VirtualMachineDescriptor;

import java.io.File;
import java.io.IOException;
import java.util.Properties;
import java.util.concurrent.ScheduledFuture;

import javax.management.MBeanServerConnection;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

public class LocalPidConnection
        extends NonBridgedConnection {
    /**
     * Agent property where a running local management agent publishes its connector URL.
     */
    private static final String CONNECTOR_ADDRESS = "com.sun.management.jmxremote.localConnectorAddress";

    private JMXConnector jmxConnector = null;

    public LocalPidConnection(MBeanServer mbeanServer)
            throws StatementException {
        // The connection name is built from the pid, e.g. pid 4312 gives "pid: 4312".
        super(mbeanServer, "pid: " + mbeanServer.getPid());

        final int pid = mbeanServer.getPid();
        // An attach or connect failure surfaces as a StatementException carrying only the original
        // message, and none of the status steps below run.
        try {
            this.jmxConnector = this.getLocalConnection(pid);
        } catch (Exception e) {
            throw new StatementException(e.getMessage());
        }
        setJmxConnectionStatus(true);
        // Listener restore runs only after the connector exists and the status flag is set to
        // connected.
        mbeanServer.initMBeanListenersFromDbms();
        setLastConnectActionTime(System.currentTimeMillis());
        this.getMBeanServerMBean().fireConnectionStatusChange(true, getMBeanServer().getName());
        this.getMBeanServerAdminMBean().fireConnectionStatusChange(true, getMBeanServer().getName());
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

    private JMXConnector getJmxConnector() {
        return jmxConnector;
    }

    @Override
    public MBeanServerConnection getJmxMBeanServer()
            throws StatementException {
        // Calls are refused while the status flag is down; otherwise each call asks the connector
        // for its connection, and an IOException from that is wrapped.
        if (!this.isJmxConnected()) {
            throw new StatementException(String.format("%s not connected.", this));
        }

        try {
            return this.getJmxConnector().getMBeanServerConnection();
        } catch (IOException e) {
            throw new StatementException(e);
        }
    }

    public String toString() {
        return String.format("%s localhost connection", Utils.quote(this.getName()));
    }

    private JMXConnector getLocalConnection(int pid)
            throws StatementException {
        VirtualMachineDescriptor vmd = Utils.getVirtualMachineDescriptor(pid);
        VirtualMachine vm = null;
        try {
            vm = VirtualMachine.attach(vmd);
            Properties props = vm.getAgentProperties();

            String connectorAddress = props.getProperty(CONNECTOR_ADDRESS);
            // no connector address, so we start the JMX agent
            if (connectorAddress == null) {
                // java.home comes from the target VM's system properties, so the agent jar loaded
                // is the one in the target's runtime, not in this process's runtime.
                props = vm.getSystemProperties();
                final String home = props.getProperty("java.home");

                final String agent = home + File.separator + "lib" + File.separator + "management-agent.jar";
                vm.loadAgent(agent);

                // Agent properties are read again because loading the agent publishes the address;
                // if it is still absent, building the URL fails and the catch below reports it.
                props = vm.getAgentProperties();
                connectorAddress = props.getProperty(CONNECTOR_ADDRESS);
            }

            final JMXServiceURL url = new JMXServiceURL(connectorAddress);
            return JMXConnectorFactory.connect(url);
        } catch (Exception e) {
            throw new StatementException(e.getMessage());
        } finally {
            // Detach runs on success and failure alike; vm stays null only when resolving or
            // attaching itself failed.
            if (vm != null) {
                try {
                    vm.detach();
                } catch (IOException e) {
                    // detaching is best effort; the connector stays usable
                }
            }
        }
    }
}
