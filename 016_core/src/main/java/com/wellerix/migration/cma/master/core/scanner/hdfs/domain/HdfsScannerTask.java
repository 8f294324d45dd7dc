/*
 * Holds the serializable settings for one HDFS scan step: cluster, path, remaining depth, scanning
 * mode, auth config, parent location and job names, and folders to skip. Lombok generates the
 * accessors and the builder. createChildScannerConfig derives the task for a found subfolder by
 * copying the shared settings and lowering the depth.
 */
package com.wellerix.migration.cma.master.core.scanner.hdfs.domain;

import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterPK;
import com.wellerix.migration.cma.master.commons.domain.scan.data.HdfsLocation;
import com.wellerix.migration.cma.master.commons.sources.scan.data.FSScanningModeType;
import com.wellerix.migration.cma.master.core.scanner.HadoopAuthConfig;

import java.io.Serializable;
import java.util.List;

import lombok.Builder;
import lombok.Data;

import org.quartz.JobKey;

@Data
@Builder
public class HdfsScannerTask implements Serializable {

    private ClusterPK clusterId;
    private String path;
    // By default, we scan the root level of the scanning root.
    @Builder.Default
    private int scanFolderDepth = 1;

    private FSScanningModeType fsScanningModeType;
    private HadoopAuthConfig hadoopAuthConfig;

    private Long parentHdfsLocationId;
    private String parentJobKeyName;

    private JobKey jobKey;

    private List<String> foldersToFilterOut;


    /**
     * Returns null at depth 0, so callers must check for null before scheduling. Depth 3 gives a
     * child at 2, and -1 stays -1. The child's parent is the scanned location's id and path. The
     * parentJobKeyName is copied from this task, and jobKey is left unset. The filter list and
     * auth config are the same instances, not copies.
     */
    public HdfsScannerTask createChildScannerConfig(HdfsLocation locationToScan) {
        if(scanFolderDepth == 0) {
            return null;
        }

        return HdfsScannerTask.builder()
                .foldersToFilterOut(foldersToFilterOut)
                .hadoopAuthConfig(hadoopAuthConfig)
                .fsScanningModeType(fsScanningModeType)
                .parentHdfsLocationId(locationToScan.getId())
                .path(locationToScan.getPath())
                .parentJobKeyName(this.parentJobKeyName)
                .scanFolderDepth(scanFolderDepth > 0 ? scanFolderDepth - 1 : scanFolderDepth)
                .clusterId(clusterId)
                .build();
    }
}
