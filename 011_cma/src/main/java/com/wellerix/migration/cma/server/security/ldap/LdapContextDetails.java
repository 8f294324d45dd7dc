package com.wellerix.migration.cma.server.security.ldap;

import org.springframework.ldap.core.support.LdapContextSource;

/**
 * Interface implemented by classes which hold LDAP details
 *
 */
public interface LdapContextDetails {

  /**
   * @return The LdapContextSource object.
   */
  LdapContextSource getLdapContextSource();
}
