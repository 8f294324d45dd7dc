/*
 * Persistence contract for Kerberos credentials: save, fetch, test, list all, and delete by key.
 */
package com.wellerix.utils.hms.mirror.repository;

import com.wellerix.utils.hms.mirror.domain.KerberosCredential;
import com.wellerix.utils.hms.mirror.exceptions.RepositoryException;

import java.util.Map;
import java.util.Optional;

/**
 * Store of Kerberos credentials, keyed by credential key.
 */
public interface KerberosCredentialRepository {

    KerberosCredential save(KerberosCredential credential) throws RepositoryException;

    Optional<KerberosCredential> findByKey(String key) throws RepositoryException;

    boolean existsById(String key) throws RepositoryException;

    /**
     * Returns every credential in one map from key to credential.
     */
    Map<String, KerberosCredential> findAll() throws RepositoryException;

    boolean deleteById(String key) throws RepositoryException;
}
