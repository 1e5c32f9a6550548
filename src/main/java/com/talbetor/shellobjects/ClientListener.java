/*
 * Callbacks for a successful authentication and for a disconnect, each given the affected object
 * and the Netty message event.
 */
package com.talbetor.shellobjects;

import org.jboss.netty.channel.MessageEvent;

public interface ClientListener<T> {
  void onAuthenticateSuccess(final T genericSessionConfig, final MessageEvent e);

  void onDisconnect(final T genericSessionConfig, final MessageEvent e);
}
