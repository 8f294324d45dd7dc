/*
 * Supplies the source-cluster specifics for a command executor whose run logic lives in
 * BaseClusterCommandExecutor. It reports the SOURCE cluster class id, adds the source id and
 * execution id as substitution variables, and places stdout, stderr and Ansible data under the
 * source data settings. The methods keep no state of their own and read only the inherited
 * ansibleProperties.
 */
package com.wellerix.migration.cma.master.core.commands.executions;

import com.wellerix.migration.cma.master.commons.ApplicationProperties;
import com.wellerix.migration.cma.master.commons.clusters.ClusterClassId;
import com.wellerix.migration.cma.master.commons.domain.commands.ClusterCommandExecution;
import com.wellerix.migration.cma.master.commons.domain.commands.CommandExecution;
import com.wellerix.migration.cma.master.commons.utils.FileUtils;
import com.wellerix.migration.cma.master.commons.utils.PathUtils;

import java.io.File;
import java.util.Collections;
import java.util.Map;

import lombok.experimental.SuperBuilder;

import org.apache.commons.text.StringSubstitutor;

/**
 * Performs commands on source clusters.
 */
@SuperBuilder
public class ClusterCommandExecutor extends BaseClusterCommandExecutor {

    @Override
    public String getClusterClassId() {
        return ClusterClassId.SOURCE.name();
    }
    

    @Override 
    protected Map<String, String> getClusterSpecificVars(CommandExecution commandExecution) {
        // Starts empty so an execution that is not a ClusterCommandExecution adds no variables.
        // The map built below is immutable, and toString throws if getManagedClusterId returns
        // null.
        Map<String, String> clusterVars = Collections.emptyMap();
        if (commandExecution instanceof ClusterCommandExecution clusterCommandExecution) {
            clusterVars = Map.of(
                    PathUtils.PathVariables.SOURCE_ID.value, clusterCommandExecution.getManagedClusterId().toString(),
                    PathUtils.PathVariables.SOURCE_COMMAND_EXECUTION_ID.value, String.valueOf(commandExecution.getId())
            );
        }
        return clusterVars;
    }

    protected File getOutputFile(StringSubstitutor substitutor) {
        // Both log files use the same source data settings and differ only in the fixed name,
        // cluster-scan.out versus cluster-scan.err.
        return FileUtils.getSourceLogFile(substitutor, "cluster-scan.out", ansibleProperties.getSourceData());
    }

    protected File getErrorFile(StringSubstitutor substitutor) {
        return FileUtils.getSourceLogFile(substitutor, "cluster-scan.err", ansibleProperties.getSourceData());
    }

    protected String getAnsibleDataPath(ApplicationProperties.AnsibleProperties ansibleProperties) {
        return ansibleProperties.getSourceData().getPath();
    }
}
