package com.wellerix.migration.cma.authorization.server.web.oauth_clients;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

/**
 * Answered with 404 when no external OIDC provider has the registration id.
 */
@ResponseStatus(HttpStatus.NOT_FOUND)
public class OAuth2ClientNotFoundException extends RuntimeException {

  public OAuth2ClientNotFoundException(String registrationId) {
    super("OAuth2 client with registration id %s doesn't exist".formatted(registrationId));
  }
}
