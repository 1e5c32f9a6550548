/*
 * Sets one attribute on a named MBean through the server's JMX connection and answers with a
 * SetAttributeResponse that holds only the request's ids or the exception raised.
 */
package com.talbetor.bridge.msgs.clientconnector;

import com.talbetor.jmx.JmxConnection;
import com.talbetor.shellobjects.ClientConnectorContext;

import javax.management.Attribute;
import javax.management.ObjectName;

public final class SetAttributeRequest
        extends RequestFromClientConnector {

    private static final long serialVersionUID = -4193699262285001477L;

    private final ObjectName  objectName;
    private final Attribute   attribute;

    public SetAttributeRequest(ObjectName objectName, Attribute attribute) {
        this.objectName = objectName;
        this.attribute = attribute;
    }

    @Override
    public SetAttributeResponse getResponseOnServer(ClientConnectorContext clientConnectorContext,
                                                   JmxConnection jmxConnection) {

        final SetAttributeResponse response = new SetAttributeResponse(this);

        try {
            // Nothing from the call is kept; success is a response on which setRemoteException was
            // never called, and any Throwable is stored on the response instead of thrown.
            jmxConnection.setAttribute(this.objectName,
                                                 this.attribute);
        }
        catch (Throwable e) {
            response.setRemoteException(e);
        }

        return response;
    }
}
