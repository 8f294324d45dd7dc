/*
 * Scan type names sent as plain strings to the scan service; the resource's fixed endpoints use
 * three of them.
 */
package com.wellerix.migration.cma.plugins.pc.scan;

public interface ClusterScanType {

    String DATA_SCAN = "data-scan";
    String HDFS_DATA_SCAN = "hdfs-data-scan";
    String HIVE_DATA_SCAN = "hive-data-scan";
    String HIVE_SRE_SCAN = "hive-sre-scan";
    String WORKLOAD_SCAN = "workload-scan";
    String HIVE_WORKLOAD_SCAN = "hive-workload-scan";

}
