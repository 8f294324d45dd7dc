/*
 * Starts a scan of an HDFS directory tree on a managed cluster by publishing a scan job.
 * performCommand reads the user settings stored for the execution (start path, depth and scanning
 * mode) and builds the cluster's Hadoop auth config and a single scan task. It then hands the task
 * to the scanner service under a group key made from the cluster id and execution id, and returns
 * the resulting job key. The bean keeps no state from one execution to the next.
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

import org.quartz.JobKey;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.sql.init.dependency.DependsOnDatabaseInitialization;
import org.springframework.stereotype.Component;

@Component
@DependsOnDatabaseInitialization
public class HdfsScannerClusterCommand implements ClusterJavaCommand {
    private final HdfsScannerService hdfsScannerService;

    private final ClusterCommandUserSettingService clusterCommandUserSettingService;

    @Value("${cma.home}")
    private String cmaRootDir;

    public HdfsScannerClusterCommand(HdfsScannerService hdfsScannerService, ClusterCommandUserSettingService clusterCommandUserSettingService) {
        this.hdfsScannerService = hdfsScannerService;
        this.clusterCommandUserSettingService = clusterCommandUserSettingService;
    }

    @Override
    public JobKey performCommand(CommandExecution commandExecution) throws CommandExecutionException {
        // Settings are looked up by execution id; any key that is absent falls back to the
        // defaults below.
        Map<String, String> params = clusterCommandUserSettingService.getSettings(commandExecution.getId());
        // The default "/" starts the scan at the file system root.
        String parentPath = params.getOrDefault("hdfs_scan_path", "/");
        // A non-numeric value makes parseInt throw NumberFormatException, which is not caught
        // here; the default -1 is passed to the scanner unchanged.
        int scanFolderDept = Integer.parseInt(params.getOrDefault("hdfs_scan_depth", "-1"));
        // The stored value must match an enum constant name exactly, otherwise valueOf throws
        // IllegalArgumentException.
        FSScanningModeType fsScanningModeType = FSScanningModeType.valueOf(params.getOrDefault("hdfs_scanning_mode_type", FSScanningModeType.ALL.name()));

        // The settings are read before this type check, so an unsupported execution type is
        // rejected only after that lookup.
        if (commandExecution instanceof ClusterCommandExecution clusterCommandExecution) {
            // Only the name of the executor job key is used, as the group for the published scan
            // job.
            String groupKey = SchedulerUtils.createClusterCommandExecutorJobKey(clusterCommandExecution.getManagedClusterId().toString(), clusterCommandExecution.getId()).getName();
            HadoopAuthConfig hadoopAuthConfig = hdfsScannerService.createHadoopConfig(clusterCommandExecution.getManagedClusterId());
            HdfsScannerTask task = hdfsScannerService.createScanTask(clusterCommandExecution.getManagedClusterId(),
                    parentPath,
                    scanFolderDept,
                    hadoopAuthConfig,
                    fsScanningModeType);
            // The execution key lets the published job report its progress against this execution.
            return hdfsScannerService.publishHdfsScanJob(List.of(task),
                    groupKey,
                    new ClusterCommandExecutionKey(cmaRootDir, commandExecution.getId()));
        } else {
            throw new CommandExecutionException("Not implemented Command Execution Type: " + commandExecution.getClass().getName());
        }

    }
}
