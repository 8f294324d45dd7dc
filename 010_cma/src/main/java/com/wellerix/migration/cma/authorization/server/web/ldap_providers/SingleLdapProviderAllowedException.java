/*
 * Thrown when a create finds an LDAP provider already stored.
 */
package com.wellerix.migration.cma.authorization.server.web.ldap_providers;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

/**
 * Spring maps it to HTTP 400 without a separate handler.
 */
@ResponseStatus(HttpStatus.BAD_REQUEST)
public class SingleLdapProviderAllowedException extends RuntimeException {

  public SingleLdapProviderAllowedException() {
    super("Only single Ldap Provider is allowed");
  }

}
