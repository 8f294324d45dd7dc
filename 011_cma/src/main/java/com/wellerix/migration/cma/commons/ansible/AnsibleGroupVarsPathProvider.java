/*
 * Builds the paths of two group vars locations from configuration templates. The source group vars
 * path joins the environment path with the configured source group vars entry. The target group
 * vars path joins the data directory template with the configured group vars directory. Each path
 * is joined as a template first and then has its variables resolved by the given substitutor.
 */
package com.wellerix.migration.cma.commons.ansible;

import com.wellerix.migration.cma.commons.properties.AnsibleDataProperties;
import com.wellerix.migration.cma.commons.properties.AnsibleEnvProperties;
import com.wellerix.migration.cma.commons.properties.GroupVarsProperties;

import java.nio.file.Path;

import org.apache.commons.text.StringSubstitutor;

public interface AnsibleGroupVarsPathProvider extends AnsibleDataDirPathProvider {

    /**
     * Returns the source group var file path.
     * @param ansibleEnvProperties Ansible environment properties.
     * @param ansibleDataProperties Ansible data properties.
     * @param pathVariableSubstitutor path variable to use for substitution.
     * @return the source group var file path.
     */
    default Path getSrcGroupVarsPath(AnsibleEnvProperties ansibleEnvProperties,
                                     AnsibleDataProperties ansibleDataProperties, StringSubstitutor pathVariableSubstitutor) {
        // The template Path goes to replace as an object, so its string form is substituted; for
        // example, a template of ${x}/env/src_vars with x set to /opt gives /opt/env/src_vars.
        return Path.of(pathVariableSubstitutor.replace(
                getSrcGroupVarsPathTemplate(ansibleEnvProperties, ansibleDataProperties)));
    }

    /**
     * Starts from the environment path, not the data directory, so an override of
     * getDataDirTemplate does not move this path.
     */
    default Path getSrcGroupVarsPathTemplate(AnsibleEnvProperties ansibleEnvProperties,
                                             AnsibleDataProperties ansibleDataProperties) {
        final GroupVarsProperties groupVarsProperties = ansibleDataProperties.getGroupVars();
        return Path.of(ansibleEnvProperties.getPath(), groupVarsProperties.getSrcGroupVarsPath());
    }

    default Path getGroupVarsPath(AnsibleDataProperties ansibleDataProperties,
                                  StringSubstitutor pathVariableSubstitutor) {
        // Resolves variables only after the directory names are joined, so placeholders in either
        // part are replaced.
        return Path.of(pathVariableSubstitutor.replace(getGroupVarsPathTemplate(ansibleDataProperties)));
    }

    /**
     * Built on getDataDirTemplate, so data dir /d with group vars path gv gives /d/gv before
     * substitution.
     */
    default Path getGroupVarsPathTemplate(AnsibleDataProperties ansibleDataProperties) {
        final GroupVarsProperties groupVarsProperties = ansibleDataProperties.getGroupVars();
        return Path.of(getDataDirTemplate(ansibleDataProperties), groupVarsProperties.getPath());
    }

    Path getSrcGroupVarsPath();

    Path getGroupVarsPath();
}
