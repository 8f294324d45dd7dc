/*
 * Builds a path provider for the source side of a migration. The factory fills a path-variable
 * substitutor with the source cluster id and, when present, the source command execution id. The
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

public class SourceAnsiblePathProvider extends DefaultAnsiblePathProvider {

    public SourceAnsiblePathProvider(AnsibleEnvProperties ansibleEnvProperties,
            DefaultAnsibleProperties defaultAnsibleProperties, String cmaRootDir,
            StringSubstitutor pathVariableSubstitutor) {
        super(ansibleEnvProperties, defaultAnsibleProperties, cmaRootDir, pathVariableSubstitutor);
    }

    public static SourceAnsiblePathProvider create(AnsibleEnvProperties ansibleEnvProperties,
            ApplicationProperties.AnsibleProperties.SourceAnsibleData sourceAnsibleData,
            String cmaRootDir, ManagedClusterPK managedClusterId, Long sourceCommandExecutionId) {
        // Map.of gives an immutable map, so it is copied into a HashMap to allow the optional put
        // below; Map.of also rejects nulls, so managedClusterId must be non-null.
        Map<String, String> additionalValues = new HashMap<>(Map.of(PathUtils.PathVariables.SOURCE_ID.value, managedClusterId.toString()));
        // The execution id variable is added only when an id exists; for example, 42 is stored as
        // the string "42".
        if (sourceCommandExecutionId != null) {
            additionalValues.put(PathUtils.PathVariables.SOURCE_COMMAND_EXECUTION_ID.value, String.valueOf(sourceCommandExecutionId));
        }
        // sourceAnsibleData is passed where DefaultAnsibleProperties is expected, so it must be of
        // that type.
        return new SourceAnsiblePathProvider(ansibleEnvProperties, sourceAnsibleData, cmaRootDir,
                PathUtils.getPathVariableSubstitutor(cmaRootDir, additionalValues));
    }
}
