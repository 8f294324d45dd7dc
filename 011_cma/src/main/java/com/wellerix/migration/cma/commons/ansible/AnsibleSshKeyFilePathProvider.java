/*
 * Builds the SSH key file path by joining the data directory template with the configured key file
 * name, then replacing its variables. Two overloads exist: one takes default properties that carry
 * their own SSH settings, and the other takes data properties with the SSH settings passed
 * separately.
 */
package com.wellerix.migration.cma.commons.ansible;

import com.wellerix.migration.cma.commons.properties.AnsibleDataProperties;
import com.wellerix.migration.cma.commons.properties.DefaultAnsibleProperties;
import com.wellerix.migration.cma.commons.properties.SshProperties;

import java.nio.file.Path;

import org.apache.commons.text.StringSubstitutor;

public interface AnsibleSshKeyFilePathProvider extends AnsibleDataDirPathProvider {
    /**
     * Returns the path of the SSH key file.
     *
     * @param envProperties           the defaultAnsibleProperties properties.
     * @param pathVariableSubstitutor the variable substitutor instance.
     * @return the path of the SSH key file.
     */
    default Path getSshKeyFilePath(DefaultAnsibleProperties envProperties,
                                   StringSubstitutor pathVariableSubstitutor) {
        // Converts the joined template to a string before substitution, so variables in both the
        // directory and the key file name are resolved.
        return Path.of(pathVariableSubstitutor.replace(getSshKeyFileTemplate(envProperties).toString()));
    }

    /**
     * Used when the SSH settings do not come from the data properties object itself.
     */
    default Path getSshKeyFilePath(AnsibleDataProperties ansibleDataProperties,
                                   SshProperties sshProperties,
                                   StringSubstitutor pathVariableSubstitutor) {
        return Path.of(pathVariableSubstitutor.replace(getSshKeyFileTemplate(ansibleDataProperties, sshProperties).toString()));
    }

    /**
     * Reads the SSH settings from the default properties and passes those same properties on as
     * data properties.
     */
    default Path getSshKeyFileTemplate(DefaultAnsibleProperties defaultAnsibleData) {
        SshProperties ssh = defaultAnsibleData.getSsh();
        return getSshKeyFileTemplate(defaultAnsibleData, ssh);
    }

    /**
     * The key file name is joined onto the data directory template before any variables are
     * replaced.
     */
    default Path getSshKeyFileTemplate(AnsibleDataProperties defaultAnsibleData, SshProperties ssh) {
        final String dataDir = getDataDirTemplate(defaultAnsibleData);
        return Path.of(dataDir, ssh.getKeyFileName());
    }

    Path getSshKeyFilePath();
}
