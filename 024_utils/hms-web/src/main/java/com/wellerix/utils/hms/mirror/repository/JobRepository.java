/*
 * Persistence contract for jobs: save, fetch by key and test existence. save hands back a JobDto.
 */
package com.wellerix.utils.hms.mirror.repository;

import com.wellerix.utils.hms.mirror.domain.JobDto;
import com.wellerix.utils.hms.mirror.exceptions.RepositoryException;

import java.util.Optional;

/**
 * Store of conversion jobs, keyed by job key.
 */
public interface JobRepository {

    JobDto save(JobDto job) throws RepositoryException;

    Optional<JobDto> findByKey(String key) throws RepositoryException;

    boolean existsById(String key) throws RepositoryException;
}
