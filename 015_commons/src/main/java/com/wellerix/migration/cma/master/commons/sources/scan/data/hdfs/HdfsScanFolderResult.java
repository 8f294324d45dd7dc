/*
 * Immutable result of scanning one folder: the cluster, the parent path scanned, the locations
 * found, the Kerberos principal used and the scanning mode. Lombok adds a builder.
 */
package com.wellerix.migration.cma.master.commons.sources.scan.data.hdfs;

import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterPK;
import com.wellerix.migration.cma.master.commons.domain.scan.data.HdfsLocation;
import com.wellerix.migration.cma.master.commons.sources.scan.data.FSScanningModeType;

import java.util.List;

import lombok.Builder;

@Builder
public record HdfsScanFolderResult(ClusterPK clusterId, String parentPath, 
                                   List<HdfsLocation> scannedHdfsLocations,
                                   String kerberosPrincipal,
                                   FSScanningModeType fsScanningModeType) {
}
