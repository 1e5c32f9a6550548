/*
 * Sets up the client-side script session: a fresh type manager with the standard and client type
 * sets, user-scope variables seeded with the client system variables, the client lambdas, and one
 * ClientDetails object tied to this context.
 */
package com.talbetor.jmx;

import com.talbetor.conf.ClientLambdas;
import com.talbetor.conf.ClientSystemVariables;
import com.talbetor.conf.ClientTypes;
import com.talbetor.shellobjects.ClientDetails;
import com.melrotia.dsji.DsjiSessionContext;
import com.melrotia.dsji.DsjiTypes;
import com.melrotia.dsji.Variables;
import com.melrotia.dsji.type.TypeManager;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.util.Hidden;

public class ClientDsjiSessionContext
    extends DsjiSessionContext {
  private final ClientDetails clientDetails;

  @Hidden
  public ClientDsjiSessionContext()
      throws StatementException {
    super(new TypeManager(), Variables.newUserVariables(null));
    // ClientDetails receives this context before the types, lambdas and system variables below are
    // registered.
    this.clientDetails = new ClientDetails(this);
    getTypeManager().addTypes(DsjiTypes.class);
    getTypeManager().addTypes(ClientTypes.class);
    getLambdas().addLambdas(ClientLambdas.getLambdas());
    getParentVariables().init(this, ClientSystemVariables.getVariables());
  }

  public ClientDetails getClientDetails() {
    return this.clientDetails;
  }
}
