/*
 * Persistence contract for configurations: save under a key, fetch, and test existence.
 */
package com.wellerix.utils.hms.mirror.repository;

import com.wellerix.utils.hms.mirror.domain.ConfigLiteDto;
import com.wellerix.utils.hms.mirror.exceptions.RepositoryException;

import java.util.Optional;

/**
 * Store of conversion configurations, keyed by configuration name.
 */
public interface ConfigurationRepository {

    /**
     * The key is passed apart from the configuration, so the stored key need not come from the
     * object itself.
     */
    ConfigLiteDto save(String key, ConfigLiteDto configuration) throws RepositoryException;

    Optional<ConfigLiteDto> findByKey(String key) throws RepositoryException;

    boolean existsById(String key) throws RepositoryException;
}
