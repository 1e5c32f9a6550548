/*
 * Handles a client-side request to start a server connector for a local JVM chosen by a regular
 * expression. executePostOnClient resolves the regex to a virtual machine descriptor and derives a
 * numeric pid and a description from it. It then registers a new ServerConnector on the client
 * connection and submits an AuthenticateServerConnectorByPidRequest through it, so the server side
 * can build the connector context for that pid. If the regex cannot be resolved, it logs the
 * failure remotely and stops before any connector exists.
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

public final class StartServerConnectorByRegexPost
        extends StartGenericConnectorPost
        implements GenericPost {

    private static final long serialVersionUID = -1937954427167708961L;

    private final String regex;

    @SuppressWarnings("ConstantConditions")
    public StartServerConnectorByRegexPost(final GenericSession session,
                                           final String regex,
                                           final boolean dynamicConnector) {
        // Passes -1 where the URL variant passes a caller-supplied check period, so regex-started
        // connectors never take a check period from the caller.
        super(session, null, -1L, dynamicConnector);
        this.regex = regex;
    }

    public void executePostOnClient(final ClientBridgeConnection clientConnection,
                                    final GenericConnector connector,
                                    final JmxConnectionContext context)
            throws ObjectBridgeException {

        final VirtualMachineDescriptor vmd;
        final int pid;
        final String vmdesc;

        try {
            vmd = Utils.getVirtualMachineDescriptor(regex);
            // The descriptor id is a string and is parsed as a decimal int; for example, an id of
            // "4312" yields pid 4312.
            pid = Integer.valueOf(vmd.id());
            vmdesc = Utils.getVMDescription(vmd);
        }
        catch (StatementException e) {
            // No usable match for the regex
            connector.getRemoteLogger().error(true, "No matches for regex: " + regex);
            // Returning here means no ServerConnector is created or added, so the client
            // connection is left unchanged.
            return;
        }

        final ServerConnector serverConnector =
                new ServerConnector(this.getClientName(),
                                    this.getClientSessionName(),
                                    this.getClientSessionAuthToken(),
                                    this.getMBeanServerName(),
                                    this.getCheckPeriod(),
                                    this.isDynamicConnector());

        // Add connector before waiting for authentication response
        clientConnection.addConnector(serverConnector);
        // The new connector's group name and auth token fill the request's session-name and
        // session-token slots. The pid and its description travel with the request, and the pid
        // request marks itself dynamic whatever this post's flag says.
        serverConnector.submit(this,
                               new AuthenticateServerConnectorByPidRequest(serverConnector.getBridgeVersion(),
                                                                           serverConnector.getClientSideClientId(),
                                                                           serverConnector.getClientName(),
                                                                           serverConnector.getGroupName(),
                                                                           serverConnector.getAuthToken(),
                                                                           serverConnector.getMBeanServerName(),
                                                                           pid,
                                                                           vmdesc));
    }
}
