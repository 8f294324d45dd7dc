/*
 * Persistence contract for migration plans: save, lookup, listing, delete by object or by key, and
 * reverse lookups from a connection or dataset key to a plan.
 */
package com.wellerix.utils.hms.mirror.repository;

import com.wellerix.utils.hms.mirror.domain.MigrationPlanDto;
import com.wellerix.utils.hms.mirror.exceptions.RepositoryException;

import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Store of migration plans, keyed by plan key.
 */
public interface MigrationPlanRepository {

    MigrationPlanDto save(MigrationPlanDto plan) throws RepositoryException;

    Optional<MigrationPlanDto> findByKey(String key) throws RepositoryException;

    boolean existsById(String key) throws RepositoryException;

    Map<String, MigrationPlanDto> findAll() throws RepositoryException;

    boolean delete(MigrationPlanDto plan) throws RepositoryException;

    boolean deleteById(String key) throws RepositoryException;

    List<MigrationPlanDto> findAllSortedByName() throws RepositoryException;

    /**
     * Returns an Optional, so at most one plan comes back even if several plans use the same left
     * connection. The same holds for findByDatasetKey.
     */
    Optional<MigrationPlanDto> findByLeftConnectionKey(String connectionKey) throws RepositoryException;

    Optional<MigrationPlanDto> findByDatasetKey(String datasetKey) throws RepositoryException;
}
