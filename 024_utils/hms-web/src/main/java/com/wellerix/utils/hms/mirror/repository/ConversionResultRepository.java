/*
 * Persistence contract for conversion runs: save, fetch or test by key, list every key, and
 * delete.
 */
package com.wellerix.utils.hms.mirror.repository;

import com.wellerix.utils.hms.mirror.domain.support.ConversionResult;
import com.wellerix.utils.hms.mirror.exceptions.RepositoryException;

import java.util.List;
import java.util.Optional;

/**
 * Store of conversion runs (the reports), keyed by conversion key.
 */
public interface ConversionResultRepository {

    ConversionResult save(ConversionResult conversionResult) throws RepositoryException;

    Optional<ConversionResult> findByKey(String key) throws RepositoryException;

    boolean existsById(String key) throws RepositoryException;

    /**
     * Yields keys only; load each run through findByKey when its content is needed.
     */
    List<String> findAllKeys() throws RepositoryException;

    boolean deleteById(String key) throws RepositoryException;
}
