/*
 * Unchecked error for a registration id that is already taken; its @ResponseStatus makes Spring
 * MVC answer 400 Bad Request when it escapes a handler.
 */
package com.wellerix.migration.cma.authorization.server.web.oauth_clients;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

@ResponseStatus(HttpStatus.BAD_REQUEST)
public class OAuth2ClientAlreadyExistsException extends RuntimeException {

  public OAuth2ClientAlreadyExistsException(String registrationId) {
    super("OAuth2 client with registration id %s already exists".formatted(registrationId));
  }
}
