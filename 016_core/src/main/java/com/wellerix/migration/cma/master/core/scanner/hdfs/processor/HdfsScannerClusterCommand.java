/*
 * Turns a cluster command execution into a scheduled HDFS scan job instead of scanning inline.
 * performCommand reads the user settings stored for the execution and fills in defaults for path,
 * depth and scanning mode. It then builds one scan task through the scanner service and publishes
 * it under a group key derived from the managed cluster id and the execution id, returning the
 * published job key.
 */
package com.wellerix.migration.cma.master.core.scanner.hdfs.processor;

import com.wellerix.migration.cma.master.commons.commands.ClusterJavaCommand;
import com.wellerix.migration.cma.master.commons.domain.commands.ClusterCommandExecution;
import com.wellerix.migration.cma.master.commons.domain.commands.CommandExecution;
import com.wellerix.migration.cma.master.commons.sources.scan.data.FSScanningModeType;
import com.wellerix.migration.cma.master.commons.transitions.commands.CommandExecutionException;
import com.wellerix.migration.cma.master.commons.utils.SchedulerUtils;
import com.wellerix.migration.cma.master.core.commands.executions.ClusterCommandExecutionKey;
import com.wellerix.migration.cma.master.core.commands.settings.ClusterCommandUserSettingService;
import com.wellerix.migration.cma.master.core.scanner.HadoopAuthConfig;
import com.wellerix.migration.cma.master.core.scanner.hdfs.HdfsScannerService;
import com.wellerix.migration.cma.master.core.scanner.hdfs.domain.HdfsScannerTask;

import java.util.List;
import java.util.Map;

import lombok.RequiredArgsConstructor;

import org.quartz.JobKey;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.sql.init.dependency.DependsOnDatabaseInitialization;
import org.springframework.stereotype.Component;

/**
 * The cluster command can be seen as a job submitter for the HDFS scanner:
 * it builds a scan task from the user settings and publishes it as a scan job.
 */
@Component
@RequiredArgsConstructor
@DependsOnDatabaseInitialization
public class HdfsScannerClusterCommand implements ClusterJavaCommand {

    private final HdfsScannerService hdfsScannerService;
    private final ClusterCommandUserSettingService clusterCommandUserSettingService;
    @Value("${cma.home}")
    private String cmaRootDir;

    @Override
    public JobKey performCommand(CommandExecution commandExecution) throws CommandExecutionException {
        // The settings are read before the execution type is checked, so a bad setting fails even
        // for an unsupported execution type.
        Map<String, String> params = clusterCommandUserSettingService.getSettings(commandExecution.getId());
        // With no path set, the scan starts at the root "/".
        String parentPath = params.getOrDefault("hdfs_scan_path", "/");
        // The depth defaults to -1. A non-numeric value throws NumberFormatException rather than
        // CommandExecutionException.
        int scanFolderDept = Integer.parseInt(params.getOrDefault("hdfs_scan_depth", "-1"));
        // The mode must match an FSScanningModeType constant name exactly, or valueOf throws
        // IllegalArgumentException; the default is ALL.
        FSScanningModeType fsScanningModeType = FSScanningModeType.valueOf(params.getOrDefault("hdfs_scanning_mode_type", FSScanningModeType.ALL.name()));
        if (commandExecution instanceof ClusterCommandExecution clusterCommandExecution) {
            // Only the name of the job key built from the cluster id and the execution id is used,
            // as the group for the published job.
            String groupKey = SchedulerUtils.createClusterCommandExecutorJobKey(clusterCommandExecution.getManagedClusterId().toString(), clusterCommandExecution.getId()).getName();
            HadoopAuthConfig hadoopAuthConfig = hdfsScannerService.createHadoopConfig(clusterCommandExecution.getManagedClusterId());
            HdfsScannerTask task = hdfsScannerService.createScanTask(clusterCommandExecution.getManagedClusterId(), parentPath, scanFolderDept, hadoopAuthConfig, fsScanningModeType);
            // A single task is published together with an execution key built from the home dir
            // and this execution's id.
            return hdfsScannerService.publishHdfsScanJob(List.of(task), groupKey, new ClusterCommandExecutionKey(cmaRootDir, commandExecution.getId()));
        } else {
            throw new CommandExecutionException("Not implemented Command Execution Type: " +
                    commandExecution.getClass().getName());
        }
    }
}
