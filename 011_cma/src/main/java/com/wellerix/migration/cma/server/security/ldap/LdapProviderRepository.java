/*
 * Spring Data JPA repository for LdapProvider entities, keyed by their Long id.
 */
package com.wellerix.migration.cma.server.security.ldap;

import org.springframework.data.jpa.repository.JpaRepository;

public interface LdapProviderRepository extends JpaRepository<LdapProvider, Long> {
}
