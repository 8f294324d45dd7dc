package com.wellerix.migration.cma.master.server.security.ldap;

import org.springframework.ldap.core.support.LdapContextSource;

/**
 * {@link LdapContextSource} wrapper.
 */
public interface LdapContextDetails {

  /**
   * @return {@link LdapContextSource}
   */
  LdapContextSource getLdapContextSource();
}
