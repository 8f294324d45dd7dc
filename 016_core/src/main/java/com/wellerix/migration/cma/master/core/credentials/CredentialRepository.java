/*
 * Spring Data JPA repository for Credential entities keyed by CredentialPK; each derived finder
 * returns every credential whose type, name or store type equals the argument, as a possibly empty
 * list.
 */
package com.wellerix.migration.cma.master.core.credentials;

import com.wellerix.migration.cma.master.commons.domain.credentials.Credential;
import com.wellerix.migration.cma.master.commons.domain.credentials.CredentialPK;
import com.wellerix.migration.cma.master.commons.domain.credentials.CredentialStoreType;
import com.wellerix.migration.cma.master.commons.domain.credentials.CredentialType;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface CredentialRepository extends JpaRepository<Credential, CredentialPK> {

    List<Credential> findAllByType(CredentialType credentialType);

    List<Credential> findAllByName(String name);
    List<Credential> findAllByStoreType(CredentialStoreType storeType);
}
