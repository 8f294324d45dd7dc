package com.wellerix.migration.cma.master.core.labels.assignments;

import com.wellerix.migration.cma.master.commons.domain.scan.data.HdfsLocationLabels;
import com.wellerix.migration.cma.master.commons.domain.scan.data.HdfsLocationLabelsPK;

import java.util.List;
import java.util.Set;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

/**
 * Each row links one HDFS location to one label version. findLabeledHdfsLocationIds filters by
 * label id only, not version, so callers must check the version. searchLatestByHdfsLocationIds
 * returns only rows whose version equals the label's latestVersionNo.
 */
public interface HdfsLocationLabelsRepository extends JpaRepository<HdfsLocationLabels, HdfsLocationLabelsPK> {

    /**
     * Lookup all HDFS Labels (labelId and versionNo) for the given collection of HDFS Location IDs and Label IDs
     *
     * @param hdfsLocationIds
     * @param labelIds
     * @return matching HDFS location labels
     */
    @Query("SELECT hll FROM HdfsLocationLabels hll WHERE hll.hdfsLocationId IN :hdfsLocationIds AND hll.labelId IN :labelIds")
    Set<HdfsLocationLabels> findLabeledHdfsLocationIds(final @Param("hdfsLocationIds") Iterable<Long> hdfsLocationIds,
                                                       final @Param("labelIds") Iterable<Long> labelIds);

    /**
     * Retrieve all labels of latest applied version by HDFS location
     *
     * @param hdfsLocationIds
     * @return labels of hdfsLocation
     */
    @Query("SELECT hll FROM HdfsLocationLabels hll\n" +
            "JOIN Label l ON hll.labelId = l.id AND hll.labelVersionNo = l.latestVersionNo\n" +
            "WHERE hll.hdfsLocationId IN (:hdfsLocationIds)\n")
    Set<HdfsLocationLabels> searchLatestByHdfsLocationIds(@Param("hdfsLocationIds") List<Long> hdfsLocationIds);

    /**
     * Find all HDFS Labels by HDFS location ID list
     *
     * @param hdfsLocationIds
     * @return labels of hdfsLocation
     */
    List<HdfsLocationLabels> findByHdfsLocationIdIn(List<Long> hdfsLocationIds);
}
