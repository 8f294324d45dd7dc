/*
 * Persistence contract for Trino connections: save, lookup, existence test, listing all, and
 * delete by object or by key.
 */
package com.wellerix.utils.hms.mirror.repository;

import com.wellerix.utils.hms.mirror.domain.TrinoConnectionDto;
import com.wellerix.utils.hms.mirror.exceptions.RepositoryException;

import java.util.Map;
import java.util.Optional;

/**
 * Store of Trino connections, keyed by connection key.
 */
public interface TrinoConnectionRepository {

    TrinoConnectionDto save(TrinoConnectionDto connection) throws RepositoryException;

    Optional<TrinoConnectionDto> findByKey(String key) throws RepositoryException;

    boolean existsById(String key) throws RepositoryException;

    /**
     * Returns every connection in one map from key to connection.
     */
    Map<String, TrinoConnectionDto> findAll() throws RepositoryException;

    boolean delete(TrinoConnectionDto connection) throws RepositoryException;

    boolean deleteById(String key) throws RepositoryException;
}
