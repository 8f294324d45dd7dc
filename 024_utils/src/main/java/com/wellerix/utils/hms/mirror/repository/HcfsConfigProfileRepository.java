/*
 * Declares storage of HCFS profiles, and every method can throw the checked RepositoryException.
 * HcfsConfigProfileService passes save and findByKey through, but it answers an empty Optional
 * itself for a null key, so this store never sees one.
 */
package com.wellerix.utils.hms.mirror.repository;

import com.wellerix.utils.hms.mirror.domain.HcfsConfigProfile;
import com.wellerix.utils.hms.mirror.exceptions.RepositoryException;

import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Store of HCFS profiles, keyed by profile key.
 */
public interface HcfsConfigProfileRepository {

    HcfsConfigProfile save(HcfsConfigProfile profile) throws RepositoryException;

    /**
     * Empty when no profile matches; ConversionResultService then treats the side's namespace as
     * null.
     */
    Optional<HcfsConfigProfile> findByKey(String id) throws RepositoryException;

    boolean existsById(String id) throws RepositoryException;

    Map<String, HcfsConfigProfile> findAll() throws RepositoryException;

    List<String> findAllIds() throws RepositoryException;

    boolean delete(HcfsConfigProfile entity) throws RepositoryException;

    boolean deleteById(String id) throws RepositoryException;

    void deleteAll() throws RepositoryException;

    long count() throws RepositoryException;

    long getSizeInBytes() throws RepositoryException;

    List<String> findKeySuffixesByPrefix(String prefix) throws RepositoryException;
}
