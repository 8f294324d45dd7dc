/*
 * Lombok data holder with a builder that pairs a cluster and a path with a scanning status value.
 */
package com.wellerix.migration.cma.master.core.scanner.hdfs.domain;

import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterPK;
import com.wellerix.migration.cma.master.core.scanner.ScanningStatusType;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class HdfsScanningStatus {

    ClusterPK clusterId;
    ScanningStatusType scanningStatusType;
    String path;
}
