/*
 * Gives a printable summary of the client, taking the start time from the ClientBridgeConnection
 * singleton rather than from the stored session context; toString prints "TalbeTor started at"
 * followed by that Date.
 */
package com.talbetor.shellobjects;

import com.talbetor.bridge.ClientBridgeConnection;
import com.talbetor.jmx.ClientDsjiSessionContext;
import com.melrotia.util.Hidden;

import java.util.Date;

public class ClientDetails {

  private final ClientDsjiSessionContext dsjiSessionContext;

  @Hidden
  public ClientDetails(final ClientDsjiSessionContext dsjiSessionContext) {
    this.dsjiSessionContext = dsjiSessionContext;
  }

  private ClientDsjiSessionContext getDsjiSessionContext() {return dsjiSessionContext;}

  public Date getStartTime() {
    return ClientBridgeConnection.getSingleton().getStartTime();
  }

  public String toString() {
    return String.format("TalbeTor started at %s", getStartTime());
  }
}
