/*
 * Prepares the on-disk sandbox before any Ansible file is written: the data, log, inventory and
 * extra-vars directories, a fresh install of the common collections, a copy of the plugin scripts
 * and a copy of group_vars. initialize runs these steps in a fixed order and turns any failure
 * into an ApiException; steps already done are left on disk. The collection install and the script
 * copy are skipped when development Ansible directories are in use, while directory creation and
 * the group_vars copy always run.
 */
package com.wellerix.migration.cma.core.ansible;

import com.wellerix.migration.cma.commons.ApplicationProperties;
import com.wellerix.migration.cma.commons.ansible.AnsiblePathProvider;
import com.wellerix.migration.cma.commons.domain.State;
import com.wellerix.migration.cma.commons.exceptions.ApiException;
import com.wellerix.migration.cma.commons.properties.AnsibleEnvProperties;
import com.wellerix.migration.cma.commons.utils.ProcessUtils;
import com.wellerix.migration.cma.commons.utils.PythonUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Creates the initial ansible environment (directories/structure) for the specified AnsiblePathProvider.
 * Additionally, installs the required ansible collections
 */
@Component
public class AnsibleSandboxStructureInitializer {

    private static final Logger LOGGER = LoggerFactory.getLogger(AnsibleSandboxStructureInitializer.class);
    private final AnsibleEnvProperties ansibleEnvProperties;
    private final AnsibleCreationEventPublisher ansibleCreationEventPublisher;

    public AnsibleSandboxStructureInitializer(ApplicationProperties applicationProperties, AnsibleCreationEventPublisher ansibleCreationEventPublisher) {
        this.ansibleEnvProperties = applicationProperties.getAnsible();
        this.ansibleCreationEventPublisher = ansibleCreationEventPublisher;
    }

    /**
     * initialize ansible for the plugin/transition
     */
    public void initialize(GenerateAnsibleDataQuery query, AnsiblePathProvider ansiblePathProvider) {
        try {
            LOGGER.debug("create data dir..");
            // The data directory is created first and its path is reported in an event, because
            // the script copy later places the plugin script directory inside it.
            String dataDirPath = createDataDir(ansiblePathProvider);
            ansibleCreationEventPublisher.publishCreationEvent(query, "Data folder: <i><b>%s</b></i>".formatted(dataDirPath), State.INFO);

            LOGGER.debug("create log dir..");
            createLogDir(ansiblePathProvider);

            LOGGER.debug("create plugin sub dirs (inventory,extra-vars,etc.) ..");
            generatePluginSubDirs(ansiblePathProvider);

            LOGGER.debug("install collections..");
            installCollections(ansiblePathProvider, ansibleEnvProperties);

            LOGGER.debug("copy script dir..");
            copyPluginScriptDir(ansiblePathProvider, ansibleEnvProperties);

            LOGGER.debug("copy group_vars..");
            copyGroupVars(ansiblePathProvider);
        } catch (Exception e) {
            throw new ApiException("An error occurred while creating the ansible sandbox", e);
        }
    }

    private String createDataDir(AnsiblePathProvider ansiblePathProvider) throws IOException {
        Path dataDirPath = ansiblePathProvider.getDataDirPath();
        // forceMkdir creates missing parents and does nothing if the directory already exists, so
        // repeated runs succeed.
        FileUtils.forceMkdir(dataDirPath.toFile());
        return dataDirPath.toString();
    }

    private void createLogDir(AnsiblePathProvider ansiblePathProvider) throws IOException {
        FileUtils.forceMkdir(ansiblePathProvider.getLogDirPath().toFile());
    }

    private void installCollections(AnsiblePathProvider ansiblePathProvider, AnsibleEnvProperties ansibleEnvProperties) throws IOException, InterruptedException {
        // In development mode the existing collections directory is left as it is and nothing is
        // installed.
        if (ansibleEnvProperties.isUseDevAnsibleDirs()) {
            return;
        }

        File collectionsDirectory = ansiblePathProvider.getCollectionsPath().toFile();
        if (collectionsDirectory.isDirectory()) {
            // Removing the old collections directory means each run installs into an empty
            // location rather than over leftovers.
            FileUtils.deleteDirectory(collectionsDirectory);
        }

        String commonsCollectionsPath = ansibleEnvProperties.getCollections().getCommonsCollectionsPath();
        String virtualEnvCommand = PythonUtils.createVirtualEnvCommand(ansibleEnvProperties.getPython().getVirtualEnv());
        // The command is one shell string: the virtualenv prefix, then ansible-galaxy installing
        // the commons collection path into the sandbox's collections directory, with --force
        // overwriting any collection already there.
        String command = virtualEnvCommand + "ansible-galaxy collection install " + commonsCollectionsPath + " -p " + collectionsDirectory.getPath() + " --force ";
        File outputFile = ansiblePathProvider.getCollectionInstallOutputFilePath().toFile();
        File errorFile = ansiblePathProvider.getCollectionInstallErrorFilePath().toFile();

        // The command's standard output and error go to the two files from the path provider, so a
        // failed install can be inspected afterwards.
        ProcessUtils.runCommandChecked(command, outputFile, errorFile);
    }

    private void copyPluginScriptDir(AnsiblePathProvider ansiblePathProvider, AnsibleEnvProperties ansibleEnvProperties) throws IOException {
        if (ansibleEnvProperties.isUseDevAnsibleDirs()) {
            return;
        }

        File pluginScriptDir = ansiblePathProvider.getPluginScriptPath().toFile();
        File dataDir = ansiblePathProvider.getDataDirPath().toFile();
        // copyDirectoryToDirectory places the script directory itself as a new child of the data
        // directory, rather than merging its contents into it.
        FileUtils.copyDirectoryToDirectory(pluginScriptDir, dataDir);
    }

    private void copyGroupVars(AnsiblePathProvider ansiblePathProvider) throws IOException {
        Path srcPath = ansiblePathProvider.getSrcGroupVarsPath();
        Path destPath = ansiblePathProvider.getGroupVarsPath();
        // copyDirectory copies the contents of the source group_vars into the destination and
        // creates the destination if needed. Unlike the two steps above, this also runs in
        // development mode.
        FileUtils.copyDirectory(srcPath.toFile(), destPath.toFile());
    }

    private void generatePluginSubDirs(AnsiblePathProvider ansiblePathProvider) throws IOException {
        // Only the parent directories are created, since the files themselves are written later by
        // the generators. If both files share one parent, the second forceMkdir does nothing.
        List<Path> paths = Arrays.asList(
                ansiblePathProvider.getInventoryFilePath().getParent(),
                ansiblePathProvider.getExtraVarsFilePath().getParent()
        );

        for (Path path : paths) {
            FileUtils.forceMkdir(path.toFile());
        }
    }
}
