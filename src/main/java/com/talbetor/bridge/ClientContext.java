/*
 * Records who a connected client is when its message arrives: its name, the channel and remote
 * address from the Netty event, and a creation time.
 */
package com.talbetor.bridge;

import java.net.SocketAddress;
import java.util.Date;

import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.MessageEvent;

public class ClientContext {

  private final Date          created             = new Date(System.currentTimeMillis());
  private final String        connectionSessionId;
  private final String        clientName;
  private final SocketAddress remoteAddress;
  private final Channel       channel;

  public ClientContext(final String clientName, final MessageEvent event) {
    // The session id is built by formatting the server bridge connection singleton's start time
    // with %s, not from anything about this client.
    this.connectionSessionId = String.format("%s", ServerBridgeConnection.getSingleton().getStartTime());
    this.clientName = clientName;
    this.remoteAddress = event.getRemoteAddress();
    this.channel = event.getChannel();
  }

  public String getClientName() {
    return clientName;
  }

  public SocketAddress getRemoteAddress() {
    return remoteAddress;
  }

  public Channel getChannel() {
    return channel;
  }

  public String getConnectionSessionId() {
    return connectionSessionId;
  }

  public Date getCreated() {
    return created;
  }

  public void terminateClient() {
  }
}
