/*
 * Builds requests for the Java-based HDFS data scan command on a managed cluster. Both public
 * methods pass depth -1 and differ only in the scanning mode. The private builder turns path,
 * depth and mode into three user settings keyed by command type and cluster type, then wraps them
 * with the cluster id and the command type name.
 */
package com.wellerix.migration.cma.master.core.scanner.hdfs;

import com.wellerix.migration.cma.master.commons.clusters.executions.ClusterCommandExecRequest;
import com.wellerix.migration.cma.master.commons.commands.ClusterCommandTypeId;
import com.wellerix.migration.cma.master.commons.commands.settings.ClusterCommandUserSettingView;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedCluster;
import com.wellerix.migration.cma.master.commons.sources.scan.data.FSScanningModeType;

import java.util.List;

/**
 * Builds the HDFS scan command requests of a managed cluster (the HDFS twin of OzoneUtils).
 */
public final class HdfsUtils {

    /**
     * Only static methods here, so the constructor is hidden to block instances.
     */
    private HdfsUtils() {
    }

    /**
     * A scan of files and folders under the path, at any depth.
     */
    public static ClusterCommandExecRequest getHdfsFileScanRequest(ManagedCluster managedCluster, String path) {
        // Mode ALL, so files are listed along with folders.
        return getHdfsClusterCommandExecRequest(managedCluster, path, -1, FSScanningModeType.ALL);
    }

    /**
     * A scan of the folders under the path, at any depth.
     */
    public static ClusterCommandExecRequest getHdfsFolderScanRequest(ManagedCluster managedCluster, String path) {
        // FOLDER_ONLY is the single difference from the file scan request.
        return getHdfsClusterCommandExecRequest(managedCluster, path, -1, FSScanningModeType.FOLDER_ONLY);
    }

    private static ClusterCommandExecRequest getHdfsClusterCommandExecRequest(ManagedCluster managedCluster, String path,
                                                                          int depth, FSScanningModeType scanningModeType) {
        // One constant feeds both its type field, which keys every setting, and its name, which
        // goes into the request.
        ClusterCommandTypeId commandTypeId = ClusterCommandTypeId.HDFS_DATA_SCAN_WITH_JAVA;
        // The enum constant name of the cluster type id, used as the second key of each setting.
        String clusterType = managedCluster.getClusterTypeId().name();
        // List.of gives an immutable list. Depth is written as decimal text, so -1 becomes "-1",
        // and the mode is written as its constant name, for example "FOLDER_ONLY".
        List<ClusterCommandUserSettingView> userSettings = List.of(
                new ClusterCommandUserSettingView(commandTypeId.type, clusterType, HdfsScannerService.HDFS_SCAN_PATH, path),
                new ClusterCommandUserSettingView(commandTypeId.type, clusterType, HdfsScannerService.HDFS_SCAN_DEPTH,
                        "%d".formatted(depth)),
                new ClusterCommandUserSettingView(commandTypeId.type, clusterType, HdfsScannerService.HDFS_SCANNING_MODE_TYPE,
                        scanningModeType.name())
        );
        // The request names the command type by its enum name, while the settings use
        // commandTypeId.type.
        return ClusterCommandExecRequest.builder()
                .managedClusterId(managedCluster.getManagedClusterId())
                .commandTypeId(commandTypeId.name())
                .clusterCommandUserSettings(userSettings)
                .build();
    }
}
