/*
 * Not-found exception raised when no LDAP provider record is stored.
 */
package com.wellerix.migration.cma.master.server.security.ldap;

import com.wellerix.migration.cma.master.commons.exceptions.NotFoundException;

public class LdapProviderNotFoundException extends NotFoundException {

  public LdapProviderNotFoundException(String message) {
    super(message);
  }
}
