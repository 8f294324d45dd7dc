/*
 * CRUD access to LdapProvider rows by provider name, returning lists instead of iterables.
 */
package com.wellerix.migration.cma.authorization.server.web.ldap_providers;

import org.springframework.data.repository.ListCrudRepository;

public interface LdapProviderRepository extends ListCrudRepository<LdapProvider, String> {}
