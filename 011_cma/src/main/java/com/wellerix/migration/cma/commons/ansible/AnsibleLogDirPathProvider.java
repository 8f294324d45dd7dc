/*
 * Builds the Ansible log directory from the data directory template and the configured log path.
 * It also builds the output and error files of collection installs inside that directory. The file
 * paths use the implementer's own no-argument getLogDirPath, so the properties passed in only
 * decide the file names.
 */
package com.wellerix.migration.cma.commons.ansible;

import com.wellerix.migration.cma.commons.properties.AnsibleDataProperties;

import java.nio.file.Path;

import org.apache.commons.text.StringSubstitutor;

public interface AnsibleLogDirPathProvider extends AnsibleDataDirPathProvider {
    /**
     * Returns the path of the Ansible command logs directory.
     *
     * @param ansibleDataProperties the Ansible data properties.
     * @param pathVariableSubstitutor the variable substitutor instance.
     * @return the path of the Ansible command logs directory.
     */
    default Path getLogDirPath(AnsibleDataProperties ansibleDataProperties,
                               StringSubstitutor pathVariableSubstitutor) {
        // The log dir template is joined and then substituted; for example, ${x}/data plus logs
        // becomes ${x}/data/logs, and then /opt/data/logs when x is /opt.
        return Path.of(pathVariableSubstitutor.replace(getLogDirTemplate(ansibleDataProperties).toString()));
    }

    default Path getLogDirTemplate(AnsibleDataProperties ansibleDataProperties) {
        final String transitionDataDir = getDataDirTemplate(ansibleDataProperties);
        final String logDir = ansibleDataProperties.getLog().getPath();
        return Path.of(transitionDataDir, logDir);
    }

    /**
     * The directory comes from the no-argument getLogDirPath, not from the properties passed in;
     * only the file name is taken from those properties and substituted.
     */
    default Path getCollectionInstallOutputFilePath(AnsibleDataProperties ansibleDataProperties, StringSubstitutor pathVariableSubstitutor) {
        return Path.of(getLogDirPath().toString(),
                pathVariableSubstitutor.replace(ansibleDataProperties.getLog().getCollectionInstallOutFileName()));
    }

    /**
     * Built the same way as the output file, but with the error file name.
     */
    default Path getCollectionInstallErrorFilePath(AnsibleDataProperties ansibleDataProperties, StringSubstitutor pathVariableSubstitutor) {
        return Path.of(getLogDirPath().toString(),
                pathVariableSubstitutor.replace(ansibleDataProperties.getLog().getCollectionInstallErrorFileName()));
    }

    Path getLogDirPath();

    Path getCollectionInstallOutputFilePath();

    Path getCollectionInstallErrorFilePath();
}
