/*
 * Runs one cluster scan against an execution row created beforehand: performClusterScanCommand
 * loads the transition and that row, fills the scanner command template and hands it to the
 * inherited performCommand. The execution id is kept in an instance field so the
 * createOrUpdateCommandExecutionEntry hook can record command, pid and log paths on the same row,
 * which requires performClusterScanCommand to run first on each instance. A zero exit code
 * triggers the result import; any other code ends in an ApiException.
 */
package com.wellerix.migration.cma.plugins.pc.scan;

import com.wellerix.migration.am2cm.server.ApplicationProperties;
import com.wellerix.migration.am2cm.server.transitions.TransitionService;
import com.wellerix.migration.cma.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionPlugin;
import com.wellerix.migration.cma.commons.exceptions.ApiException;
import com.wellerix.migration.cma.commons.transitions.commands.AbstractCommandExecutor;
import com.wellerix.migration.cma.commons.transitions.commands.CommandExecution;
import com.wellerix.migration.cma.commons.transitions.commands.CommandExecutionException;
import com.wellerix.migration.cma.commons.utils.PathUtils;

import java.io.File;
import java.util.Map;

import org.apache.commons.text.StringSubstitutor;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope keeps the per-run fields below apart: a shared instance would let concurrent
 * scans overwrite each other's execution id.
 */
@Service
@Scope("prototype")      // a new instance is created for each injection
public class ClusterScanCommandExecutor extends AbstractCommandExecutor {
    // the command template used to start a cluster scan
    public static final String CLUSTER_SCAN_COMMAND_TEMPLATE =
            "./cluster-scanner-runner.sh --${scan-type} -i ${path-to-am2cm-inventory-ini} " +
                    "--extra-vars \"${path-to-am2cm-extra-vars-json}\" -o \"${cluster_scan_dir}\" ";

    private final ClusterScanExecutionService clusterScanExecutionService;
    private final TransitionService transitionService;

    private Transition transition;
    private Long clusterScanExecutionId;

    public ClusterScanCommandExecutor(ClusterScanExecutionService clusterScanExecutionService,
                                      ApplicationProperties applicationProperties,
                                      TransitionService transitionService) {
        super(clusterScanExecutionService, applicationProperties.getAnsible());
        this.clusterScanExecutionService = clusterScanExecutionService;
        this.transitionService = transitionService;
    }

    /**
     * Performs the cluster-scan commands
     *
     * @param am2cmRootDir             am2cm root directory
     * @param transitionId             the transition ID
     * @param clusterScanExecutionId   the cluster scan execution ID
     * @param scanType                 the cluster scan type: data-scan, hdfs-data-scan, hive-data-scan, workload-scan,
     *                                 hive-workload-scan or hive-sre-scan
     * @return scan command exit code
     */
    public int performClusterScanCommand(String am2cmRootDir, Long transitionId, Long clusterScanExecutionId,
                                         String scanType) throws CommandExecutionException {
        this.transition = transitionService.getTransition(transitionId);
        this.clusterScanExecutionId = clusterScanExecutionId;
        ClusterScanExecution clusterScanExecution = clusterScanExecutionService.getClusterScanExecution(clusterScanExecutionId);
        
        // Map.of rejects null values, so a missing inventory or extra-vars path, or a null
        // clusterScanDir, fails here with a NullPointerException before any command runs.
        Map<String, String> commonValues = Map.of(
                PathUtils.PathVariables.PATH_TO_AM2CM_INVENTORY_INI.name, transition.getInventoryFilePath(),
                PathUtils.PathVariables.PATH_TO_AM2CM_EXTRA_VARS_JSON.name, transition.getExtraVarsFilePath(),
                "scan-type", scanType,
                "cluster_scan_dir", clusterScanExecution.getClusterScanDir());

        TransitionPlugin transitionPlugin = transition.getTransitionType().getTransitionPlugin();
        StringSubstitutor substitutor = PathUtils.getPathVariableSubstitutor(
                am2cmRootDir,
                transitionId,
                transitionPlugin.getDataDir(),
                transitionPlugin.getScriptDir(),
                commonValues
        );

        String commandTemplate = substitutor.replace(CLUSTER_SCAN_COMMAND_TEMPLATE);
        int exitCode = super.performCommand(commandTemplate, substitutor);

        // The method returns normally only with 0. The import throws ApiException for scan types
        // it has no importers for, so such a type fails only after the scan itself succeeded.
        if (exitCode == 0) {
            // import the results written to the cluster scan directory
            clusterScanExecutionService.performClusterScanResultImport(clusterScanExecutionId);
        } else {
            // Exit code 2 for workload-scan gives: The 'workload-scan' failed! exitCode=2.
            throw new ApiException(String.format("The '%s' failed! exitCode=%d", scanType, exitCode));
        }

        return exitCode;
    }

    @Override
    protected File getOutputFile(StringSubstitutor substitutor) {
        // Neither log name carries the scan type; they differ only in extension.
        return getLogFile(substitutor, "cluster-scan.out");
    }

    @Override
    protected File getErrorFile(StringSubstitutor substitutor) {
        return getLogFile(substitutor, "cluster-scan.err");
    }

    @Override
    protected CommandExecution createOrUpdateCommandExecutionEntry(String command, File outputFile, File errorFile, Long pid) {
        // Updates the row looked up by clusterScanExecutionId instead of inserting one; if that
        // row is gone the service throws ClusterScanExecutionNotFoundException.
        return clusterScanExecutionService.updateClusterScanExecution(clusterScanExecutionId, command, pid, outputFile, errorFile);
    }

    /**
     * Empty override: nothing is published from this hook.
     */
    @Override
    protected void publishCurrentState() {
    }
}
