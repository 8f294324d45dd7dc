/*
 * Prepares the per-transition working files for the migration tool. A StringSubstitutor built from
 * the root directory and the transition id turns the configured path templates into real paths.
 * generateToolData creates the data, conf and tmp directories, has CmUserSettingService write the
 * CM user setting file, and copies the tool's conf directory into the data conf directory.
 * resetConfData repeats only that final copy. Any IOException is logged and rethrown as
 * ApiException.
 */
package com.wellerix.migration.am2cm.server.tool;

import com.wellerix.migration.am2cm.server.ApplicationProperties;
import com.wellerix.migration.am2cm.server.cm.settings.CmUserSettingService;
import com.wellerix.migration.am2cm.server.core.exceptions.ApiException;
import com.wellerix.migration.am2cm.server.transitions.Transition;
import com.wellerix.migration.am2cm.server.utils.PathUtils;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.commons.io.FileUtils;
import org.apache.commons.text.StringSubstitutor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class ToolService {

    private static final Logger LOGGER = LoggerFactory.getLogger(ToolService.class);

    private final ApplicationProperties.ToolProperties toolProperties;
    private final CmUserSettingService cmUserSettingService;
    private final ApplicationProperties.AnsibleProperties.AnsibleData ansibleData;

    /**
     * Spring injects this field after the constructor runs, so the value can be used in methods
     * but not in the constructor.
     */
    @Value("${AM2CM_ROOT}")
    private String am2cmRootDir;

    public ToolService(ApplicationProperties applicationProperties, CmUserSettingService cmUserSettingService) {
        this.toolProperties = applicationProperties.getTool();
        this.cmUserSettingService = cmUserSettingService;
        this.ansibleData = applicationProperties.getAnsible().getData();
    }

    @Transactional
    public void generateToolData(Transition transition) {
        try {
            // Retrieve the path variables
            StringSubstitutor pathVariableSubstitutor = this.getPathVariableSubstitutor(transition);

            // Retrieve the runtime data configurations for the tool
            ApplicationProperties.ToolProperties.ToolData toolData = this.toolProperties.getData();

            // Retrieve the path to the tool data
            Path toolDataPath = Paths.get(pathVariableSubstitutor.replace(toolData.getPath()));
            // Both templates come from the getters below and still contain variables until they
            // are replaced here.
            String dataConfPath = pathVariableSubstitutor.replace(this.getDataConfPath());
            String tmpDataPath = pathVariableSubstitutor.replace(this.getDataTmpPath());

            // Generate configuration directories
            FileUtils.forceMkdir(toolDataPath.toFile());
            // forceMkdir also creates missing parents and does nothing if the directory already
            // exists. It throws IOException if a plain file is in the way.
            FileUtils.forceMkdir(Paths.get(dataConfPath).toFile());
            FileUtils.forceMkdir(Paths.get(tmpDataPath).toFile());

            // Creates the CM user setting to tool data directory
            String userSettingFilePath = pathVariableSubstitutor.replace(
                    Paths.get(toolDataPath.toString(), toolData.getUserSetting().getFileName()).toString());
            // The setting file is written into toolDataPath, which is why the forceMkdir calls
            // must come first.
            this.cmUserSettingService.generateCmUserSettingFile(userSettingFilePath, transition.getCmServerId(), transition.getCmClusterId());

            // Generate tool data
            FileUtils.copyDirectory(Paths.get(pathVariableSubstitutor
                    .replace(this.getConfPath())).toFile(), Paths.get(dataConfPath).toFile());

        } catch (IOException e) {
            LOGGER.error("An error occurred while generating the data for the am2cm-tool", e);
            throw new ApiException("An error occurred while generating the data for the am2cm-tool", e);
        }
    }

    @Transactional
    public void resetConfData(Transition transition) {
        try {
            // Retrieve the path variables
            StringSubstitutor pathVariableSubstitutor = this.getPathVariableSubstitutor(transition);

            // The path is resolved the same way as in generateToolData. The copy below overwrites
            // same-named conf files with the tool's source copies and leaves files found only in
            // the destination untouched.
            String dataConfPath = pathVariableSubstitutor.replace(this.getDataConfPath());

            // Generate configuration directories
            FileUtils.forceMkdir(Paths.get(dataConfPath).toFile());

            // Generate tool data
            FileUtils.copyDirectory(Paths.get(pathVariableSubstitutor
                    .replace(this.getConfPath())).toFile(), Paths.get(dataConfPath).toFile());
        } catch (IOException e) {
            LOGGER.error("An error occurred during the configurations data reset ", e);
            throw new ApiException("An error occurred during the configurations data reset", e);
        }
    }

    @Transactional
    public StringSubstitutor getPathVariableSubstitutor(Transition transition) {
        return PathUtils.getPathVariableSubstitutor(am2cmRootDir, transition.getId());
    }

    public ApplicationProperties.ToolProperties getToolProperties() {
        return toolProperties;
    }

    /**
     * Returns an unresolved template, which callers pass through the substitutor. For example,
     * tool path "t" and conf dir "conf" give "t/conf".
     */
    public String getConfPath() {
        return this.toolProperties.getPath() + "/" + this.toolProperties.getData().getConfDir();
    }

    public String getDataConfPath() {
        return this.toolProperties.getData().getPath() + "/" + this.toolProperties.getData().getConfDir();
    }

    /**
     * Names the same file that generateToolData writes, joined with "/" and still unresolved.
     */
    public String getUserSettingsPath() {
        return this.toolProperties.getData().getPath() + "/" + this.toolProperties.getData().getUserSetting().getFileName();
    }

    public String getDataTmpPath() {

        return this.toolProperties.getData().getPath() + "/" + this.toolProperties.getData().getTmpDir();
    }

}
