/*
 * Spring Data JPA repository for credentials keyed by CredentialPK. Each finder is a derived query
 * whose name picks rows by type, by name or by store type.
 */
package com.wellerix.migration.cma.core.credentials;

import com.wellerix.migration.cma.commons.domain.credentials.Credential;
import com.wellerix.migration.cma.commons.domain.credentials.CredentialPK;
import com.wellerix.migration.cma.commons.domain.credentials.CredentialStoreType;
import com.wellerix.migration.cma.commons.domain.credentials.CredentialType;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface CredentialRepository extends JpaRepository<Credential, CredentialPK> {

    /**
     * These finders return an empty list, not null, when nothing matches.
     */
    List<Credential> findAllByType(CredentialType type);

    List<Credential> findAllByName(String name);

    List<Credential> findAllByStoreType(CredentialStoreType storeType);
}
