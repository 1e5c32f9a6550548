/*
 * Base for requests a connector sends to the server, adding dispatch, context binding and session
 * checks to GenericRequest. internalGetResponseOnServer routes non-post requests to
 * getResponseOnServer and posts to executePostOnServer, whose errors are logged and whose result
 * is null. lookupConnectorContext resolves the request's client name to a GenericConnectorContext
 * and binds it, and getSource and verifyMatchingConnectionSessionId then read that binding, so
 * lookupConnectorContext or setConnectorContext must run first.
 */
package com.talbetor.bridge.msgs.common;

import com.google.common.base.Strings;
import com.talbetor.bridge.RequestException;
import com.talbetor.shellobjects.GenericConnectorContext;
import com.melrotia.abob.msgs.GenericRequest;
import com.melrotia.util.Utils;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jboss.netty.channel.MessageEvent;

public abstract class RequestFromConnector
        extends GenericRequest {

    private static final long      serialVersionUID = 2780977492596745362L;

    private static final Log             logger           = LogFactory.getLog(RequestFromConnector.class);

    /**
     * Transient, so it is not serialized with the request and is null on arrival until
     * lookupConnectorContext or setConnectorContext binds it.
     */
    private transient GenericConnectorContext connectorContext = null;
    /**
     * Stays -1 until setClientSideClientId is called; ResponseFromServer copies this value into
     * each response built from the request.
     */
    private long      clientSideClientId = -1;

    protected RequestFromConnector() {
    }

    public ResponseFromServer internalGetResponseOnServer(GenericConnectorContext connectorContext,
                                                          MessageEvent messageEvent) {

        if (!isAPost())
            return getResponseOnServer(connectorContext,
                                       messageEvent);

        try {
            executePostOnServer(connectorContext,
                                messageEvent);
        }
        catch (Throwable t) {
            logger.error(t);
        }

        return null;
    }

    public ResponseFromServer getResponseOnServer(GenericConnectorContext connectorContext, MessageEvent messageEvent) {
        throw new InternalError(String.format("Invalid call to %s.getResponseOnServer()",
                                              this.getClass().getSimpleName()));
    }

    public void executePostOnServer(GenericConnectorContext connectorContext, MessageEvent messageEvent)
            throws Exception {

        throw new InternalError(String.format("Invalid call to %s.executePostOnServer()",
                                              this.getClass().getSimpleName()));
    }

    public String getSource() {
        // Before a context is bound, for example right after the request is deserialized, the
        // source reads as Unknown instead of failing.
        if (this.getConnectorContext() == null)
            return "Unknown";
        
        return this.getConnectorContext().getHostName();
    }

    public long getClientSideClientId() {
        return clientSideClientId;
    }

    public void setClientSideClientId(long clientSideClientId) {
        this.clientSideClientId = clientSideClientId;
    }

    public GenericConnectorContext getConnectorContext() {
        return this.connectorContext;
    }

    public GenericConnectorContext lookupConnectorContext()
            throws RequestException {

        // A request without a client name cannot be matched to any context, so it is rejected
        // before the lookup.
        if (this.getClientName() == null)
        	throw new RequestException("Null client name");
        	
        final String clientName = this.getClientName();
        final GenericConnectorContext connectorContext = GenericConnectorContext.getClientConnectorContext(clientName);
        if (connectorContext == null)
            throw new RequestException(String.format("Client name not present %s.", Utils.quote(clientName)));

        // The context found is stored on the request for later calls such as getSource and the
        // session id check.
        this.setConnectorContext(connectorContext);
        return connectorContext;
    }

    public void setConnectorContext(GenericConnectorContext connectorContext)
            throws RequestException {
        this.connectorContext = connectorContext;
    }

    public void verifyMatchingConnectionSessionId()
            throws RequestException {

        // Needs a bound context; called before lookupConnectorContext or setConnectorContext, this
        // line throws NullPointerException.
        final String serverId = this.getConnectorContext().getClientContext().getConnectionSessionId();
        final String clientId = this.getConnectionSessionId();

        // Both ids must be present and equal
        if (Strings.isNullOrEmpty(clientId) || Strings.isNullOrEmpty(serverId) || !serverId.equals(clientId)) {
            // Both ids go to the info log, but only the context goes into the exception message.
            logger.info(String.format("ConnectionSessionId mismatch with [%s][%s] %s.",
                                      serverId,
                                      clientId,
                                      this.getConnectorContext()));
            throw new RequestException(String.format("ConnectionSessionId mismatch with %s.",
                                                     this.getConnectorContext()));
        }
    }
}
