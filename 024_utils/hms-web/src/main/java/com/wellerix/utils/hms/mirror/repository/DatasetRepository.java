package com.wellerix.utils.hms.mirror.repository;

import com.wellerix.utils.hms.mirror.domain.DatasetDto;
import com.wellerix.utils.hms.mirror.exceptions.RepositoryException;

import java.util.Optional;

/**
 * Store of datasets (databases and tables to convert), keyed by dataset key.
 */
public interface DatasetRepository {

    DatasetDto save(DatasetDto dataset) throws RepositoryException;

    Optional<DatasetDto> findByKey(String key) throws RepositoryException;

    boolean existsById(String key) throws RepositoryException;
}
