/*
 * Checked exception holding only a message, adding nothing to Exception.
 */
package com.talbetor.bridge;

public class AuthenticationFailure extends Exception {

  private static final long serialVersionUID = -3128965427462515418L;

  public AuthenticationFailure(final String msg) {
    super(msg);
  }

}
