/*
 * Persistence contract for a conversion run's output files, addressed by conversion key and
 * filename.
 */
package com.wellerix.utils.hms.mirror.repository;

import com.wellerix.utils.hms.mirror.domain.ReportArtifact;
import com.wellerix.utils.hms.mirror.exceptions.RepositoryException;

import java.util.List;
import java.util.Optional;

/**
 * Store of the files a conversion run produced, per conversion key.
 */
public interface ReportArtifactRepository {

    /**
     * The conversion key is given apart from the artifact and ties the file to its run.
     */
    ReportArtifact save(String conversionKey, ReportArtifact artifact) throws RepositoryException;

    boolean delete(ReportArtifact artifact) throws RepositoryException;

    Optional<ReportArtifact> findByConversionKeyAndFilename(String conversionKey, String filename) throws RepositoryException;

    List<ReportArtifact> findAllByConversionKey(String conversionKey) throws RepositoryException;

    /**
     * Returns filenames, not artifacts.
     */
    List<String> listFilenamesByConversionKey(String conversionKey) throws RepositoryException;

    /**
     * Removes every artifact of one run and returns nothing.
     */
    void deleteAllByConversionKey(String conversionKey) throws RepositoryException;
}
