/*
 * An ApiException whose message names the username of the user whose password was rejected.
 */
package com.wellerix.migration.cma.server.security;

import com.wellerix.migration.cma.commons.exceptions.ApiException;
import com.wellerix.migration.cma.commons.security.UserId;

public class InvalidPasswordException extends ApiException {
  public InvalidPasswordException(UserId userId) {
    super("Invalid password for %s !".formatted(userId.getUsername()));
  }
}
