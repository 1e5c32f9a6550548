/*
 * Marks requests sent by a server connector; it adds no state or behaviour to
 * RequestFromConnector.
 */
package com.talbetor.bridge.msgs.serverconnector;

import com.talbetor.bridge.msgs.common.RequestFromConnector;

public abstract class RequestFromServerConnector extends RequestFromConnector {

    private static final long serialVersionUID = 385168876507150767L;

    protected RequestFromServerConnector() {
    }
}
