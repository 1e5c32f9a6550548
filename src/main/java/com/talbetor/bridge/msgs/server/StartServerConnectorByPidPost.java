/*
 * Starts a ServerConnector for a local JVM chosen by process id. The JVM's attach descriptor is
 * resolved first and turned into a description. Only if that succeeds is the connector created and
 * added to the bridge connection, after which an authenticate-by-pid request carrying the pid and
 * description is submitted through it.
 */
package com.talbetor.bridge.msgs.server;

import com.talbetor.bridge.ClientBridgeConnection;
import com.talbetor.bridge.GenericConnector;
import com.talbetor.bridge.JmxConnectionContext;
import com.talbetor.bridge.ServerConnector;
import com.talbetor.bridge.msgs.serverconnector.AuthenticateServerConnectorByPidRequest;
import com.talbetor.shellobjects.GenericSession;
import com.melrotia.abob.common.GenericPost;
import com.melrotia.abob.common.ObjectBridgeException;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.util.Utils;
import com.sun.tools.attach.VirtualMachineDescriptor;

public final class StartServerConnectorByPidPost
        extends StartGenericConnectorPost
        implements GenericPost {

    private static final long serialVersionUID = -1937954427167708961L;

    private final int pid;

    public StartServerConnectorByPidPost(final GenericSession session,
                                         final int pid,
                                         final boolean dynamicConnector) {
        // No name is given, so the base assigns an "Unnamed-N" MBean server name; the check period
        // passed is -1.
        super(session, null, -1L, dynamicConnector);
        this.pid = pid;
    }

    /**
     * Creates a ServerConnector and adds to the ClientBridgeConnection object. Submits a request to authenticate
     * with the new server.
     */
    public void executePostOnClient(final ClientBridgeConnection clientBridgeConnection,
                                    final GenericConnector genericConnector,
                                    final JmxConnectionContext jmxConnectionContext) throws ObjectBridgeException {

        final String vmdesc;
        // The descriptor lookup runs before the connector exists, so a pid with no match leaves no
        // connector behind.
        try {
            final VirtualMachineDescriptor vmd = Utils.getVirtualMachineDescriptor(this.pid);
            vmdesc = Utils.getVMDescription(vmd);
        }
        catch (StatementException e) {
            // A failed lookup is reported through the connector's remote logger and the post ends;
            // the StatementException does not propagate out of this method.
            genericConnector.getRemoteLogger().error(true, "No matches for PID: " + this.pid);
            return;
        }

        final ServerConnector serverConnector =
                new ServerConnector(this.getClientName(),
                                    this.getClientSessionName(),
                                    this.getClientSessionAuthToken(),
                                    this.getMBeanServerName(),
                                    this.getCheckPeriod(),
                                    this.isDynamicConnector());

        clientBridgeConnection.addConnector(serverConnector);
        // The request carries the pid and the resolved description alongside the connector's
        // identity fields; it sends no dynamic flag, although the connector was built with one.
        serverConnector.submit(this,
                               new AuthenticateServerConnectorByPidRequest(serverConnector.getBridgeVersion(),
                                                                           serverConnector.getClientSideClientId(),
                                                                           serverConnector.getClientName(),
                                                                           serverConnector.getGroupName(),
                                                                           serverConnector.getAuthToken(),
                                                                           serverConnector.getMBeanServerName(),
                                                                           this.pid,
                                                                           vmdesc));
    }

}
