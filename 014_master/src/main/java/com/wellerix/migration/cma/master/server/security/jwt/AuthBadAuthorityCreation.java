/*
 * Unchecked exception thrown when a role's authority string cannot be built.
 */
package com.wellerix.migration.cma.master.server.security.jwt;

public class AuthBadAuthorityCreation extends RuntimeException {

  public AuthBadAuthorityCreation(final String message) {
    super(message);
  }
}
