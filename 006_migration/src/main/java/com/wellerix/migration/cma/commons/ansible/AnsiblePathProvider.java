/*
 * Resolves the filesystem locations an Ansible run uses for one transition: its data directory,
 * log directory, SSH key file, inventory file and extra-vars file. For each location, configured
 * segments are first joined under the data-directory path into an unresolved template string. That
 * template then goes through a StringSubstitutor and becomes a Path. The static variants take the
 * configuration and substitutor as arguments, so templates or paths can be produced without an
 * instance. The instance methods only pass in the values fixed at construction.
 */
package com.wellerix.migration.cma.commons.ansible;

import com.wellerix.migration.am2cm.server.ApplicationProperties;
import com.wellerix.migration.cma.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.commons.utils.PathUtils;

import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.commons.text.StringSubstitutor;

public class AnsiblePathProvider {

    private final ApplicationProperties.AnsibleProperties.AnsibleData ansibleData;
    /**
     * Built once from the root dir and transition, so every instance method resolves its
     * placeholders with the same variable values.
     */
    private final StringSubstitutor pathVariableSubstitutor;
    private final String cmaRootDir;
    private final Transition transition;

    public AnsiblePathProvider(ApplicationProperties.AnsibleProperties ansibleProperties, String cmaRootDir, Transition transition) {
        this.ansibleData = ansibleProperties.getData();
        this.cmaRootDir = cmaRootDir;
        this.transition = transition;
        this.pathVariableSubstitutor = PathUtils.getPathVariableSubstitutor(cmaRootDir, transition);
    }

    public Path getTransitionDataDirPath() {
        return getTransitionDataDirPath(ansibleData, pathVariableSubstitutor);
    }

    public static Path getTransitionDataDirPath(
            ApplicationProperties.AnsibleProperties.AnsibleData ansibleData,
            StringSubstitutor stringSubstitutor) {
        return getPath(getTransitionDataDirTemplate(ansibleData), stringSubstitutor);
    }

    /**
     * Returns the configured data path with placeholders still unresolved; every other template
     * starts from this same string, so changing it moves all derived locations.
     */
    public static String getTransitionDataDirTemplate(ApplicationProperties.AnsibleProperties.AnsibleData ansibleData) {
        return ansibleData.getPath();
    }

    /**
     * Substitutes variables in the template path with the values provided by the stringSubstitutor.
     */
    private static Path getPath(String templatePath, StringSubstitutor stringSubstitutor) {
        // Substitution runs on the fully joined template, so placeholders in any configured
        // segment are resolved. Paths.get may throw InvalidPathException if the substituted text
        // is not a valid path.
        return Paths.get(stringSubstitutor.replace(templatePath));
    }

    public Path getTransitionLogDirPath() {
        return getTransitionLogDirPath(ansibleData, pathVariableSubstitutor);
    }

    public static Path getTransitionLogDirPath(
            ApplicationProperties.AnsibleProperties.AnsibleData ansibleData,
            StringSubstitutor stringSubstitutor
    ) {
        return getPath(getTransitionLogDirTemplate(ansibleData), stringSubstitutor);
    }

    public static String getTransitionLogDirTemplate(ApplicationProperties.AnsibleProperties.AnsibleData ansibleData) {
        String transitionDataDir = getTransitionDataDirTemplate(ansibleData);
        String logDir = ansibleData.getLog().getPath();
        // Joining uses the platform separator and leaves placeholders untouched for later
        // substitution: a data path "d" and a log path "logs" give "d/logs" on a Unix file system.
        return Paths.get(transitionDataDir, logDir).toString();
    }

    public Path getSshKeyFilePath() {
        return getSshKeyFilePath(ansibleData, pathVariableSubstitutor);
    }

    public static Path getSshKeyFilePath(
            ApplicationProperties.AnsibleProperties.AnsibleData ansibleData,
            StringSubstitutor pathVariableSubstitutor
    ) {
        return getPath(getSshKeyFileTemplate(ansibleData), pathVariableSubstitutor);
    }

    public static String getSshKeyFileTemplate(ApplicationProperties.AnsibleProperties.AnsibleData ansibleData) {
        ApplicationProperties.AnsibleProperties.SshProperties sshProperties = ansibleData.getSsh();
        // The key file sits directly in the data directory, under the configured SSH key file
        // name.
        return Paths.get(getTransitionDataDirTemplate(ansibleData), sshProperties.getKeyFileName()).toString();
    }

    public Path getInventoryFilePath() {
        return getInventoryFilePath(ansibleData, pathVariableSubstitutor);
    }

    public static Path getInventoryFilePath(
            ApplicationProperties.AnsibleProperties.AnsibleData ansibleData,
            StringSubstitutor stringSubstitutor
    ) {
        return getPath(getInventoryFileTemplate(ansibleData), stringSubstitutor);
    }

    public static String getInventoryFileTemplate(ApplicationProperties.AnsibleProperties.AnsibleData ansibleData) {
        ApplicationProperties.AnsibleProperties.Inventory inventory = ansibleData.getInventory();
        // Joins three segments (data dir, inventory sub-path and file name); for example "d",
        // "inv" and "hosts" give "d/inv/hosts".
        return Paths.get(getTransitionDataDirTemplate(ansibleData), inventory.getPath(), inventory.getFileName()).toString();
    }

    public Path getExtraVarsFilePath() {
        return getExtraVarsFilePath(ansibleData, pathVariableSubstitutor);
    }

    public static Path getExtraVarsFilePath(
            ApplicationProperties.AnsibleProperties.AnsibleData ansibleData,
            StringSubstitutor stringSubstitutor
    ) {
        return getPath(getExtraVarsFilePathTemplate(ansibleData), stringSubstitutor);
    }

    public static String getExtraVarsFilePathTemplate(ApplicationProperties.AnsibleProperties.AnsibleData ansibleData) {
        ApplicationProperties.AnsibleProperties.ExtraVar extraVar = ansibleData.getExtraVar();
        // Reads the data path directly rather than through getTransitionDataDirTemplate; both
        // yield the same string.
        return Paths.get(ansibleData.getPath(), extraVar.getPath(), extraVar.getFileName()).toString();
    }

    public ApplicationProperties.AnsibleProperties.AnsibleData getAnsibleData() {
        return ansibleData;
    }

    /**
     * Exposed so callers can resolve other templates, or the static methods, with the same
     * variables as this provider.
     */
    public StringSubstitutor getPathVariableSubstitutor() {
        return pathVariableSubstitutor;
    }

    public String getCmaRootDir() {
        return cmaRootDir;
    }

    public Transition getTransition() {
        return transition;
    }
}
