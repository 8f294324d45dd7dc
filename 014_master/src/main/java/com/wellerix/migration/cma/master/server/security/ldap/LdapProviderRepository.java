/*
 * Spring Data JPA repository for LdapProvider rows keyed by id.
 */
package com.wellerix.migration.cma.master.server.security.ldap;

import org.springframework.data.jpa.repository.JpaRepository;

public interface LdapProviderRepository extends JpaRepository<LdapProvider, Long> {

}
