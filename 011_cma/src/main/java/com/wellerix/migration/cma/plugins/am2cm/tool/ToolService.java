/*
 * Builds the on-disk working area for one transition from configured path segments, each resolved
 * through a substitutor built from the AM2CM root folder, the transition id and the transition
 * plugin's data and script folders. generateToolData creates the data, conf and tmp folders,
 * writes a user-settings file, copies the tool conf folder into the data conf folder and then
 * publishes two INFO events. resetConfData only recreates the data conf folder and copies the conf
 * folder into it again. The path getters just join configured values with '/', and the service
 * resolves them through the substitutor before use. I/O failures are logged and rethrown as
 * ApiException.
 */
package com.wellerix.migration.cma.plugins.am2cm.tool;

import com.wellerix.migration.cma.commons.ApplicationProperties;
import com.wellerix.migration.cma.commons.domain.State;
import com.wellerix.migration.cma.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionPlugin;
import com.wellerix.migration.cma.commons.exceptions.ApiException;
import com.wellerix.migration.cma.commons.transitions.TransitionCreationEventProvider;
import com.wellerix.migration.cma.commons.transitions.TransitionUserSettingProvider;
import com.wellerix.migration.cma.commons.utils.PathUtils;

import java.io.IOException;
import java.nio.file.Path;

import org.apache.commons.io.FileUtils;
import org.apache.commons.text.StringSubstitutor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Manages service calls about the AM2CM tool.
 */
@Service
public class ToolService {
    private static final Logger LOGGER = LoggerFactory.getLogger(ToolService.class);

    /**
     * Tool section of the application properties, taken once in the constructor; every path getter
     * reads its segments from here.
     */
    private final ApplicationProperties.ToolProperties toolProperties;
    private final TransitionUserSettingProvider transitionUserSettingProvider;
    private final TransitionCreationEventProvider transitionCreationEventProvider;

    /**
     * The placeholder has no default after a colon, so Spring cannot create the bean if AM2CM_ROOT
     * cannot be resolved.
     */
    @Value("${AM2CM_ROOT}")
    // The AM2CM data folder under which all data paths exist
    private String am2cmRootDir;

    public ToolService(
            ApplicationProperties applicationProperties,
            TransitionUserSettingProvider transitionUserSettingProvider,
            TransitionCreationEventProvider transitionCreationEventProvider) {
        this.toolProperties = applicationProperties.getTool();
        this.transitionUserSettingProvider = transitionUserSettingProvider;
        this.transitionCreationEventProvider = transitionCreationEventProvider;
    }

    /**
     * Creates the data folder for the AM2CM tool.
     * @param transition the transition.
     */
    @Transactional
    public void generateToolData (Transition transition) {
        try {
            // One substitutor per call binds every derived path to the same root, transition id
            // and plugin folders.
            final StringSubstitutor pathVariableSubstitutor = getPathVariableSubstitutor(transition);

            final ApplicationProperties.ToolProperties.ToolData toolData = toolProperties.getData();

            final Path toolDataPath = Path.of(pathVariableSubstitutor.replace(toolData.getPath()));
            final Path dataConfPath = Path.of(pathVariableSubstitutor.replace(getDataConfPath()));
            final String tmpDataPath = pathVariableSubstitutor.replace(getDataTmpPath());

            // Creating the folders
            FileUtils.forceMkdir(toolDataPath.toFile());
            // forceMkdir creates missing parents and does nothing if the folder already exists, so
            // repeating this for a transition does not fail here; it throws IOException if a plain
            // file is in the way.
            FileUtils.forceMkdir(dataConfPath.toFile());
            FileUtils.forceMkdir(Path.of(tmpDataPath).toFile());

            // Generating the user settings file
            final String userSettingFilePath = pathVariableSubstitutor.replace(
                    Path.of(toolDataPath.toString(), toolData.getUserSetting().getFileName()).toString());

            // Runs after the data folder exists, since the settings file is placed inside
            // toolDataPath.
            transitionUserSettingProvider.generateUserSettingFile(userSettingFilePath, transition.getId());

            // Copying the config folder into the data folder
            FileUtils.copyDirectory(Path.of(pathVariableSubstitutor.replace(getConfPath())).toFile(), dataConfPath.toFile());

            // Both events are published only after the folders, settings file and conf copy
            // succeeded; an IOException in any earlier step skips them.
            transitionCreationEventProvider.publishTransitionCreationEvent(transition.getId(),
                    transition.getSourceServerId(),
                    transition.getSourceClusterId(),
                    "User settings file: <i><b>%s</b></i>".formatted(userSettingFilePath),
                    State.INFO);

            transitionCreationEventProvider.publishTransitionCreationEvent(transition.getId(),
                    transition.getSourceServerId(),
                    transition.getSourceClusterId(),
                    "AM2CM tool config folder: <i><b>%s</b></i>".formatted(dataConfPath),
                    State.INFO);
        } catch (IOException e) {
            // ApiException is thrown without a throws clause, so it is unchecked, and the default
            // @Transactional rule rolls the transaction back.
            LOGGER.error("An error occurred while generating the data for the am2cm-tool", e);
            throw new ApiException("An error occurred while generating the data for the am2cm-tool", e);
        }
    }

    /**
     * Resets the confs in the datapath.
     * @param transition the transition.
     */
    @Transactional
    public void resetConfData(Transition transition) {
        // copyDirectory overwrites files of the same name but keeps files that exist only in the
        // data conf folder.
        try {
            final StringSubstitutor pathVariableSubstitutor = getPathVariableSubstitutor(transition);

            final Path dataConfPath = Path.of(pathVariableSubstitutor.replace(getDataConfPath()));
            final Path confPath = Path.of(pathVariableSubstitutor.replace(getConfPath()));

            // Creating the folders
            FileUtils.forceMkdir(dataConfPath.toFile());

            // Copy clean conf
            FileUtils.copyDirectory(confPath.toFile(), dataConfPath.toFile());
        } catch (IOException e) {
            LOGGER.error("An error occurred during the configurations data reset ", e);
            throw new ApiException("An error occurred during the configurations data reset", e);
        }
    }

    /**
     * A transition with no type, or a type with no plugin, ends in a NullPointerException here.
     */
    @Transactional
    public StringSubstitutor getPathVariableSubstitutor(final Transition transition) {
        final TransitionPlugin transitionPlugin = transition.getTransitionType().getTransitionPlugin();

        return PathUtils.getPathVariableSubstitutor(
                am2cmRootDir,
                transition.getId(),
                transitionPlugin.getDataDir(),
                transitionPlugin.getScriptDir());
    }

    public ApplicationProperties.ToolProperties getToolProperties() {
        return toolProperties;
    }

    /**
     * Source of the conf copy: tool path 'tool' and confDir 'conf' give 'tool/conf'.
     */
    public String getConfPath() {
        return toolProperties.getPath() + "/" +  toolProperties.getData().getConfDir();
    }

    /**
     * Same conf folder name under the data path: data path 'data' and confDir 'conf' give
     * 'data/conf', the copy target.
     */
    public String getDataConfPath() {
        return toolProperties.getData().getPath() + "/" +  toolProperties.getData().getConfDir();
    }

    /**
     * Same file name generateToolData writes, joined here with '/' rather than with Path.of.
     */
    public String getUserSettingsPath() {
        return toolProperties.getData().getPath() + "/" +  toolProperties.getData().getUserSetting().getFileName();
    }

    /**
     * Joined like the other getters; generateToolData resolves it and creates the folder.
     */
    public String getDataTmpPath() {
        return toolProperties.getData().getPath() + "/" +  toolProperties.getData().getTmpDir();
    }
}
