/*
 * Unchecked exception that carries only a message about a bad authority.
 */
package com.wellerix.migration.cma.master.server.security.jwt;

public class AuthBadAuthority extends RuntimeException {

  public AuthBadAuthority(final String message) {
    super(message);
  }
}
