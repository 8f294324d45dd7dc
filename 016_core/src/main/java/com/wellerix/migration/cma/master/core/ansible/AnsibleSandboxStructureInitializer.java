/*
 * Prepares the directory layout of an Ansible sandbox before any inventory or extra-vars file is
 * written. initialize creates the data and log directories and the parent folders of both target
 * files. It then copies the plugin script directory and the group_vars directory into place, with
 * all paths coming from the given AnsiblePathProvider. Steps run in order, and a failure stops the
 * sequence without undoing what was already created.
 */
package com.wellerix.migration.cma.master.core.ansible;

import com.wellerix.migration.cma.master.commons.ApplicationProperties;
import com.wellerix.migration.cma.master.commons.ansible.AnsiblePathProvider;
import com.wellerix.migration.cma.master.commons.domain.State;
import com.wellerix.migration.cma.master.commons.exceptions.ApiException;
import com.wellerix.migration.cma.master.commons.properties.AnsibleEnvProperties;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class AnsibleSandboxStructureInitializer {
    private static final Logger LOGGER = LoggerFactory.getLogger(AnsibleSandboxStructureInitializer.class);
    private final AnsibleEnvProperties ansibleEnvProperties;
    private final AnsibleCreationEventPublisher ansibleCreationEventPublisher;

    public AnsibleSandboxStructureInitializer(
            ApplicationProperties applicationProperties,
            AnsibleCreationEventPublisher ansibleCreationEventPublisher) {
        this.ansibleEnvProperties = applicationProperties.getAnsible();
        this.ansibleCreationEventPublisher = ansibleCreationEventPublisher;
    }

    /**
     * Any exception from these steps is rethrown as one ApiException with the original as cause.
     */
    public void initialize(GenerateAnsibleDataQuery query, AnsiblePathProvider ansiblePathProvider) {
        try {
            LOGGER.debug("create data dir..");
            String dataDirPath = createDataDir(ansiblePathProvider);
            // The event is published right after the data dir exists, before the remaining
            // directories are created or copied.
            ansibleCreationEventPublisher.publishCreationEvent(query, "Data folder: <i><b>%s</b></i>".formatted(dataDirPath), State.INFO);

            LOGGER.debug("create log dir..");
            createLogDir(ansiblePathProvider);

            LOGGER.debug("create plugin sub dirs (inventory,extra-vars,etc.) ..");
            // Creates the parents of the inventory and extra-vars file paths, so the generators
            // can write those files directly.
            generatePluginSubDirs(ansiblePathProvider);

            LOGGER.debug("copy script dir..");
            // Copying into the data dir requires it to exist, which the first step guarantees.
            copyPluginScriptDir(ansiblePathProvider, ansibleEnvProperties);

            LOGGER.debug("copy group_vars..");
            copyGroupVars(ansiblePathProvider);
        } catch (Exception e) {
            throw new ApiException("An error occurred while creating the ansible sandbox", e);
        }
    }

    private String createDataDir(AnsiblePathProvider ansiblePathProvider) throws IOException {
        Path dataDirPath = ansiblePathProvider.getDataDirPath();

        // forceMkdir also creates missing parent folders and does nothing when the directory
        // already exists.
        FileUtils.forceMkdir(dataDirPath.toFile());
        return dataDirPath.toString();
    }

    private void createLogDir(AnsiblePathProvider ansiblePathProvider) throws IOException {
        FileUtils.forceMkdir(ansiblePathProvider.getLogDirPath().toFile());
    }

    private void copyPluginScriptDir(AnsiblePathProvider ansiblePathProvider, AnsibleEnvProperties ansibleEnvProperties) throws IOException {
        //for dev development
        if (ansibleEnvProperties.isUseDevAnsibleDirs()) {
            return;
        }

        File pluginScriptDir = ansiblePathProvider.getPluginScriptPath().toFile();
        File dataDir = ansiblePathProvider.getDataDirPath().toFile();
        // Copies the script directory itself as a subfolder of the data dir, not just its
        // contents.
        FileUtils.copyDirectoryToDirectory(pluginScriptDir, dataDir);
    }

    private void copyGroupVars(AnsiblePathProvider ansiblePathProvider) throws IOException {
        Path srcPath = ansiblePathProvider.getSrcGroupVarsPath();
        Path destPath = ansiblePathProvider.getGroupVarsPath();
        // Copies the contents of the source group_vars into the destination, creating the
        // destination if it is missing.
        FileUtils.copyDirectory(srcPath.toFile(), destPath.toFile());
    }

    /**
     * Uses getParent of each file path; a path with no parent would yield null and fail on toFile.
     */
    private void generatePluginSubDirs(final AnsiblePathProvider ansiblePathProvider) throws IOException {
        final List<Path> paths = Arrays.asList(
                ansiblePathProvider.getInventoryFilePath().getParent(),
                ansiblePathProvider.getExtraVarsFilePath().getParent()
        );
        for (Path path : paths) {
            FileUtils.forceMkdir(path.toFile());
        }

    }

}
