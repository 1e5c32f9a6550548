/*
 * Invokes an MBean operation over the context's non-bridged connection and returns the result in
 * an InvokeResponse. The constructor requires every non-null argument to be Serializable before
 * storing it in the params array. Execution copies the arguments back into a plain Object array
 * for invoke.
 */
package com.talbetor.bridge.msgs.server;

import com.talbetor.bridge.ClientBridgeConnection;
import com.talbetor.bridge.GenericConnector;
import com.talbetor.bridge.JmxConnectionContext;
import com.talbetor.bridge.msgs.common.RequestFromServer;
import com.talbetor.jmx.NonBridgedConnection;

import java.io.NotSerializableException;
import java.io.Serializable;

import javax.management.ObjectName;

public final class InvokeRequest
        extends RequestFromServer {
    private static final long serialVersionUID = 3254296194582196061L;
    private final ObjectName objectName;
    private final String methodName;
    private final Serializable[] params;
    private final String[] signature;

    /**
     * Null objects gives null params, and null elements are allowed. For objects {"x", null, new
     * Object()} with methodName "reset", the third element fails and the NotSerializableException
     * carries "Argument of type Object for reset()".
     */
    public InvokeRequest(
            final ObjectName objectName,
            final String methodName,
            final Object[] objects,
            final String[] signature)
            throws NotSerializableException {
        this.objectName = objectName;
        this.methodName = methodName;
        this.signature = signature;

        if (objects == null) {
            params = null;
        } else {
            this.params = new Serializable[objects.length];

            for (int i = 0; i < objects.length; i++) {
                Object obj = objects[i];

                if (obj != null && !(obj instanceof Serializable)) {
                    final String msg = String.format("Argument of type %s for %s()",
                            obj.getClass().getSimpleName(),
                            this.methodName);
                    throw new NotSerializableException(msg);
                } else {
                    this.params[i] = (Serializable) objects[i];
                }
            }
        }
    }


    @Override
    public InvokeResponse getResponseOnClient(final ClientBridgeConnection clientConnection,
                                              final GenericConnector connector,
                                              final JmxConnectionContext context) {
        final InvokeResponse response = new InvokeResponse(this);

        try {
            final Object[] objects;

            // Null params is passed to invoke as null; otherwise each element is copied into a new
            // Object array of the same length.
            if (params == null) {
                objects = null;
            } else {
                objects = new Object[params.length];
                for (int i = 0; i < params.length; i++) {
                    objects[i] = params[i];
                }
            }

            final NonBridgedConnection conn = context.getNonBridgedConnection();
            final Object object = conn.invoke(objectName, methodName, objects, signature);
            // A result that is not Serializable fails this cast with ClassCastException, which is
            // caught and returned as the remote exception; a null result is stored as null.
            response.setObject((Serializable) object);
        } catch (Throwable e) {
            response.setRemoteException(e);
        }

        return response;
    }
}
