/*
 * Plain value built with a Lombok builder, carrying the scanning status reported for one path
 * within a bucket of a cluster.
 */
package com.wellerix.migration.cma.agent.core.scanner.ozone.domain;

import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterPK;
import com.wellerix.migration.cma.master.core.scanner.ScanningStatusType;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class OzoneScanningStatus {
    ClusterPK clusterPK;
    ScanningStatusType scanningStatusType;
    String bucketName;
    String path;
}
