/*
 * Reports the outcome of an authentication request: a success flag, an error message and the
 * client name. The first constructor serves failures where no connector context exists, taking the
 * name and client id directly. The second copies the name from an established context and passes
 * that context to the superclass.
 */
package com.talbetor.bridge.msgs.commonconnector;

import com.talbetor.bridge.msgs.common.ResponseFromServer;
import com.talbetor.shellobjects.GenericConnectorContext;

public final class AuthenticateResponse extends ResponseFromServer {

	private static final long serialVersionUID = 6151773607349309806L;

	private final String clientName;
	private final boolean success;
	private final String errorMsg;

	// Called when client/connector is out of sync or authentication fails
	public AuthenticateResponse(final long requestId,
			final long clientSideClientId,
			final String clientName,
			final boolean success,
			final String errorMsg) {

		// No context exists on this path, so the superclass gets the fixed string "None" together
		// with the client-side id.
		super(requestId, "None", clientSideClientId);
		this.clientName = clientName;
		this.success = success;
		this.errorMsg = errorMsg;
	}

	public AuthenticateResponse(final long requestId, final GenericConnectorContext connectorContext, final boolean success, final String errorMsg) {
		super(requestId, connectorContext);
		// The context must be non-null, since its name is read here.
		this.clientName = connectorContext.getName();
		this.success = success;
		this.errorMsg = errorMsg;
	}

	public String getClientName() {
		return this.clientName;
	}

	public boolean isSuccess() {
		return this.success;
	}

	public String getErrorMsg() {
		return this.errorMsg;
	}
}
