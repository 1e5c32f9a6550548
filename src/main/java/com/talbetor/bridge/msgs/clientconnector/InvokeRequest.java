/*
 * Invokes an MBean operation on the server for a client connector. The constructor checks that
 * every argument can be serialized and stores the arguments as a Serializable array.
 * getResponseOnServer rebuilds a plain Object array from them and calls invoke on the JMX
 * connection. The return value, or any Throwable, is sent back in an InvokeResponse.
 */
package com.talbetor.bridge.msgs.clientconnector;

import com.talbetor.jmx.JmxConnection;
import com.talbetor.shellobjects.ClientConnectorContext;

import java.io.NotSerializableException;
import java.io.Serializable;

import javax.management.ObjectName;

public final class InvokeRequest
    extends RequestFromClientConnector
{
    private static final long serialVersionUID = -3692517449531482367L;

    private final ObjectName    objectName;
    private final String        methodName;
    /**
     * Holds only null or Serializable elements; the constructor guarantees this.
     */
    private final Serializable[]    params;
    private final String[]      signature;

    public InvokeRequest(final ObjectName objectName,
                         final String methodName,
                         final Object[] params,
                         final String[] signature)
        throws NotSerializableException
    {
        this.objectName = objectName;
        this.methodName = methodName;
        this.signature = signature;

        // A null argument array stays null. An empty array yields an empty Serializable array.
        if(params == null)
            this.params = null;
        else {
            this.params = new Serializable[params.length];
            for(int i=0; i<params.length; i++) {
                Object obj = params[i];
                // Null elements are accepted. For example, with methodName "reset" and params {5,
                // new Object()}, index 0 is stored and index 1 throws
                // NotSerializableException("Argument of type Object for reset()"), so the request
                // is never built.
                if((obj == null) || (obj instanceof Serializable))
                    this.params[i] = (Serializable)params[i];
                else {
                    String msg = String.format("Argument of type %s for %s()",
                            obj.getClass().getSimpleName(), this.methodName);
                    throw new NotSerializableException(msg);
                }
            }
        }
    }

    /**
     * Returns a response on every path; invocation failures become the remote exception.
     */
    public InvokeResponse getResponseOnServer(final ClientConnectorContext clientConnectorContext,
                                              final JmxConnection jmxConnection)
    {
        InvokeResponse response = new InvokeResponse(this);

        Object[] objArray;

        // Null params are passed on as null. Otherwise each element is copied into a fresh Object
        // array of the same length.
        if(this.params == null)
            objArray = null;
        else { /* Stuff objects into new object array */
            objArray = new Object[this.params.length];
            for(int i=0; i<this.params.length; i++)
                objArray[i] = this.params[i];
        }

        try
        {
            // The result comes back already typed as Serializable, so it is stored without a cast.
            Serializable value = jmxConnection.invoke(this.objectName, this.methodName, objArray, this.signature);
            response.setObject(value);
        }
        catch(Throwable e)
        {
            response.setRemoteException(e);
        }
        return response;
    }
}
