package com.wellerix.migration.cma.master.core.labels.assignments;

import com.wellerix.migration.cma.master.commons.domain.scan.workload.HiveSQLFileLabels;
import com.wellerix.migration.cma.master.commons.domain.scan.workload.HiveSQLFileLabelsPK;

import java.util.Set;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

/**
 * Rows are keyed by a hashed file path, not a numeric id. The lookup matches on label id only, so
 * results can include any version of a label, and callers need to filter by version.
 */
public interface HiveSQLFileLabelsRepository extends JpaRepository<HiveSQLFileLabels, HiveSQLFileLabelsPK> {

    /**
     * Lookup all Hive SQL File Labels (labelId and versionNo) for the given collection of Hive SQL File hashed paths and Label IDs
     *
     * @param hiveSqlFileHashedPaths
     * @param labelIds
     * @return matching Hive SQL file labels
     */
    @Query("SELECT hll FROM HiveSQLFileLabels hll WHERE hll.hiveSqlFileHashedPath IN :hiveSqlFileHashedPaths AND hll.labelId IN :labelIds")
    Set<HiveSQLFileLabels> findLabeledHiveSqlPaths(final @Param("hiveSqlFileHashedPaths") Iterable<String> hiveSqlFileHashedPaths,
                                                   final @Param("labelIds") Iterable<Long> labelIds);
}
