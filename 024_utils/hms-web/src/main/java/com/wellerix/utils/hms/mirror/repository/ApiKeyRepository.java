/*
 * Persistence contract for API key records: save, lookups by id, by owner and by key prefix,
 * per-owner counting, and removal by id.
 */
package com.wellerix.utils.hms.mirror.repository;

import com.wellerix.utils.hms.mirror.domain.ApiKeyDto;
import com.wellerix.utils.hms.mirror.exceptions.RepositoryException;

import java.util.List;
import java.util.Optional;

/**
 * Store of API keys (only their hashes), keyed by id.
 */
public interface ApiKeyRepository {

    ApiKeyDto save(ApiKeyDto apiKey) throws RepositoryException;

    Optional<ApiKeyDto> findById(String id) throws RepositoryException;

    List<ApiKeyDto> findAllKeys() throws RepositoryException;

    List<ApiKeyDto> findByOwnerUsername(String ownerUsername) throws RepositoryException;

    long countByOwnerUsername(String ownerUsername) throws RepositoryException;

    /**
     * Returns a list, so several stored keys may share one prefix and callers must check each of
     * them.
     */
    List<ApiKeyDto> findByPrefix(String keyPrefix) throws RepositoryException;

    boolean removeById(String id) throws RepositoryException;
}
