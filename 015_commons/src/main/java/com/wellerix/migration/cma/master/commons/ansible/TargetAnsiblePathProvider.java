/*
 * Builds a path provider for the target side of a migration. The factory fills a path-variable
 * substitutor with the target cluster id and, when present, the target command execution id. The
 * inherited path logic then resolves Ansible paths against those values and the CMA root
 * directory.
 */
package com.wellerix.migration.cma.master.commons.ansible;

import com.wellerix.migration.cma.master.commons.ApplicationProperties;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;
import com.wellerix.migration.cma.master.commons.properties.AnsibleEnvProperties;
import com.wellerix.migration.cma.master.commons.properties.DefaultAnsibleProperties;
import com.wellerix.migration.cma.master.commons.utils.PathUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.text.StringSubstitutor;

public class TargetAnsiblePathProvider extends DefaultAnsiblePathProvider {

    public TargetAnsiblePathProvider(AnsibleEnvProperties ansibleEnvProperties, DefaultAnsibleProperties defaultAnsibleProperties,
            String cmaRootDir, StringSubstitutor pathVariableSubstitutor) {
        super(ansibleEnvProperties, defaultAnsibleProperties, cmaRootDir, pathVariableSubstitutor);
    }

    public static TargetAnsiblePathProvider create(AnsibleEnvProperties ansibleEnvProperties,
            ApplicationProperties.AnsibleProperties.TargetAnsibleData targetAnsibleData,
            String cmaRootDir, ManagedClusterPK managedClusterId, Long targetCommandExecutionId) {
        // Map.of gives an immutable map, so it is copied into a HashMap to allow the optional put
        // below; Map.of also rejects nulls, so managedClusterId must be non-null.
        Map<String, String> additionalValues = new HashMap<>(Map.of(PathUtils.PathVariables.TARGET_ID.value, managedClusterId.toString()));
        // The execution id variable is added only when an id exists; for example, 7 is stored as
        // the string "7".
        if (targetCommandExecutionId != null) {
            additionalValues.put(PathUtils.PathVariables.TARGET_COMMAND_EXECUTION_ID.value, String.valueOf(targetCommandExecutionId));
        }
        // targetAnsibleData is passed where DefaultAnsibleProperties is expected, so it must be of
        // that type.
        return new TargetAnsiblePathProvider(ansibleEnvProperties, targetAnsibleData, cmaRootDir,
                PathUtils.getPathVariableSubstitutor(cmaRootDir, additionalValues));
    }
}
