/*
 * Immutable result pairing a cluster id with the HDFS locations from a snapshottable scan, built
 * through Lombok's generated builder.
 */
package com.wellerix.migration.cma.master.commons.sources.scan.data.hdfs;

import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterPK;
import com.wellerix.migration.cma.master.commons.domain.scan.data.HdfsLocation;

import java.util.List;

import lombok.Builder;

@Builder
public record HdfsSnapshottableResult(ClusterPK clusterId, List<HdfsLocation> scannedHdfsLocations) {
}
