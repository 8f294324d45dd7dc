package com.wellerix.utils.hms.mirror.repository;

import com.wellerix.utils.hms.mirror.domain.ConnectionDto;
import com.wellerix.utils.hms.mirror.exceptions.RepositoryException;

import java.util.Map;
import java.util.Optional;

/**
 * Store of cluster connections (HiveServer2 and metastore), keyed by connection key.
 */
public interface ConnectionRepository {

    ConnectionDto save(ConnectionDto connection) throws RepositoryException;

    Optional<ConnectionDto> findByKey(String key) throws RepositoryException;

    Map<String, ConnectionDto> findAll() throws RepositoryException;
}
