/*
 * Collects the strings from Utils.getJavaPidDescList in the process that executes the request and
 * returns them as an array in a GetRemoteJavaPidsResponse. The JMX connection in the context is
 * not used.
 */
package com.talbetor.bridge.msgs.server;

import com.talbetor.bridge.ClientBridgeConnection;
import com.talbetor.bridge.GenericConnector;
import com.talbetor.bridge.JmxConnectionContext;
import com.talbetor.bridge.msgs.common.RequestFromServer;
import com.melrotia.util.Utils;

import java.util.Collection;

public final class GetRemoteJavaPidsRequest
        extends RequestFromServer {
    private static final long serialVersionUID = 4332801156373269131L;

    public GetRemoteJavaPidsRequest() {}

    @Override
    public GetRemoteJavaPidsResponse getResponseOnClient(final ClientBridgeConnection clientConnection,
                                                         final GenericConnector connector,
                                                         final JmxConnectionContext context) {
        final GetRemoteJavaPidsResponse response = new GetRemoteJavaPidsResponse(this);

        try {
            final Collection<String> pidDescs = Utils.getJavaPidDescList();
            // The array is sized to the collection, so an empty collection yields an empty array
            // rather than null.
            response.setPidDescs(pidDescs.toArray(new String[pidDescs.size()]));
        } catch (Throwable e) {
            response.setRemoteException(e);
        }

        return response;
    }
}
