/*
 * Holds the settings for one Ozone scan job: the cluster, volume and bucket, the path, the depth
 * budget, the auth config, the folder filters and the Quartz job key. It is serializable.
 * createChildScannerConfig derives the task for a sub-location found during a scan. It starts from
 * copy(), then replaces the path, lowers the depth and records the parent location id.
 */
package com.wellerix.migration.cma.agent.core.scanner.ozone.domain;

import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterPK;
import com.wellerix.migration.cma.master.commons.domain.scan.data.OzoneLocation;
import com.wellerix.migration.cma.master.commons.sources.scan.data.FSScanningModeType;
import com.wellerix.migration.cma.master.core.scanner.HadoopAuthConfig;

import java.io.Serializable;
import java.util.List;

import lombok.Builder;
import lombok.Data;

import org.quartz.JobKey;

@Data
@Builder(toBuilder = true)
public class OzoneScannerTask implements Serializable {
    private ClusterPK clusterId;
    private String path;
    private String volumeName;
    private String bucketName;
    private Long bucketNamespaceId;
    /**
     * A positive depth counts down by one per child level. At 0 no children are made, and a
     * negative depth is never changed, so this field puts no limit on descent.
     */
    private int scanFolderDepth = 1;
    private FSScanningModeType fsScanningModeType;
    private
    HadoopAuthConfig hadoopAuthConfig;
    private Long parentOzoneLocationId;
    private String parentJobKeyName;
    private JobKey jobKey;
    private List<String> foldersToFilterOut;

    /**
     * Returns null at depth 0, so callers must handle null. Example: a task at depth 2 yields a
     * child at depth 1, whose child is at 0 and produces no further children.
     */
    public OzoneScannerTask createChildScannerConfig(OzoneLocation locationToScan) {
        if (scanFolderDepth == 0) {
            return null;
        }
        // Every field other than path, depth and parent location id, including jobKey,
        // parentJobKeyName and foldersToFilterOut, carries over from this task.
        return this.copy().toBuilder()
                .path(locationToScan.getPath())
                .scanFolderDepth(scanFolderDepth > 0 ? scanFolderDepth - 1 : scanFolderDepth)
                .parentOzoneLocationId(locationToScan.getId())
                .build();
    }

    /**
     * Copies each field through the builder, so object fields such as hadoopAuthConfig and
     * foldersToFilterOut are passed as the same references.
     */
    public OzoneScannerTask copy() {
        return OzoneScannerTask.builder()
                .clusterId(this.clusterId)
                .path(this.path)
                .volumeName(this.volumeName)
                .bucketName(this.bucketName)
                .bucketNamespaceId(this.bucketNamespaceId)
                .scanFolderDepth(this.scanFolderDepth)
                .fsScanningModeType(this.fsScanningModeType)
                .hadoopAuthConfig(this.hadoopAuthConfig)
                .parentOzoneLocationId(this.parentOzoneLocationId)
                .parentJobKeyName(this.parentJobKeyName)
                .jobKey(this.jobKey)
                .foldersToFilterOut(this.foldersToFilterOut)
                .build();
    }

}
