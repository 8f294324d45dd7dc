package com.wellerix.migration.cma.commons.ansible;

import com.wellerix.migration.cma.commons.properties.AnsibleDataProperties;
import com.wellerix.migration.cma.commons.properties.ExtraVarProperties;

import java.nio.file.Path;

import org.apache.commons.text.StringSubstitutor;

/**
 * Resolves the extra vars file, which sits directly under the Ansible data path.
 */
public interface AnsibleExtraVarsPathProvider {
    /**
     * Returns the Ansible extra vars file.
     *
     * @param ansibleDataProperties the Ansible data properties.
     * @param stringSubstitutor     the variable substitutor instance.
     * @return the Ansible extra vars file.
     */
    default Path getExtraVarsFilePath(AnsibleDataProperties ansibleDataProperties,
                                      StringSubstitutor stringSubstitutor) {
        // The joined template is substituted as a whole, so placeholders in either part are
        // resolved.
        return Path.of(stringSubstitutor
                .replace(getExtraVarsFilePathTemplate(ansibleDataProperties).toString()));
    }

    /**
     * Uses the raw property path, not getDataDirTemplate. For example, path "d" and file name
     * "vars.yml" give d/vars.yml.
     */
    default Path getExtraVarsFilePathTemplate(AnsibleDataProperties ansibleDataProperties) {
        final ExtraVarProperties extraVarProperties = ansibleDataProperties.getExtraVar();
        return Path.of(ansibleDataProperties.getPath(), extraVarProperties.getFileName());
    }

    Path getExtraVarsFilePath();
}
