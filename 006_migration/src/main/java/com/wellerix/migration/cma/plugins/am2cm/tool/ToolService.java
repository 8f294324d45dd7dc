/*
 * Prepares the on-disk working data of the external am2cm tool for one transition. Configured path
 * templates are resolved per transition by a StringSubstitutor built from the AM2CM root, the
 * transition id and the plugin's data and script directories. generateToolData creates the data,
 * conf and tmp directories, writes the user settings file, copies the tool's shipped configuration
 * into the data conf directory and reports both locations as INFO creation events. resetConfData
 * repeats only the configuration copy. Any IOException is logged and rethrown as ApiException.
 */
package com.wellerix.migration.cma.plugins.am2cm.tool;

import com.wellerix.migration.am2cm.server.ApplicationProperties;
import com.wellerix.migration.am2cm.server.cm.settings.TargetUserSettingService;
import com.wellerix.migration.cma.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionCreationEvent;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionPlugin;
import com.wellerix.migration.cma.commons.exceptions.ApiException;
import com.wellerix.migration.cma.commons.transitions.TransitionCreationEventProvider;
import com.wellerix.migration.cma.commons.utils.PathUtils;

import java.io.File;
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
    private final TargetUserSettingService targetUserSettingService;
    private final ApplicationProperties.AnsibleProperties.AnsibleData ansibleData;
    private final TransitionCreationEventProvider transitionCreationEventProvider;

    /**
     * Root directory injected from the AM2CM_ROOT property; it is one input of the path
     * substitutor, so every resolved path depends on it.
     */
    @Value("${AM2CM_ROOT}")
    private String am2cmRootDir;

    public ToolService(final ApplicationProperties applicationProperties,
                       final TargetUserSettingService targetUserSettingService,
                       final TransitionCreationEventProvider transitionCreationEventProvider) {
        this.toolProperties = applicationProperties.getTool();
        this.targetUserSettingService = targetUserSettingService;
        this.ansibleData = applicationProperties.getAnsible().getData();
        this.transitionCreationEventProvider = transitionCreationEventProvider;
    }

    @Transactional
    public void generateToolData(final Transition transition) {
        try {
            final StringSubstitutor pathVariableSubstitutor = getPathVariableSubstitutor(transition);
            final ApplicationProperties.ToolProperties.ToolData toolData = toolProperties.getData();
            // Templates are resolved through the substitutor before they become Paths, so
            // variables in the configured strings are replaced per transition.
            final Path toolDataPath = Paths.get(pathVariableSubstitutor.replace(toolData.getPath()));
            final Path dataConfPath = Paths.get(pathVariableSubstitutor.replace(getDataConfPath()));
            final String tmpDataPath = pathVariableSubstitutor.replace(getDataTmpPath());

            // forceMkdir creates missing parents and does nothing for existing directories, so
            // repeated runs for the same transition do not fail here; it throws IOException if a
            // plain file sits at the path.
            FileUtils.forceMkdir(toolDataPath.toFile());
            FileUtils.forceMkdir(dataConfPath.toFile());
            FileUtils.forceMkdir(Paths.get(tmpDataPath).toFile());

            final String userSettingFilePath =
                    pathVariableSubstitutor.replace(Paths.get(toolDataPath.toString(), toolData.getUserSetting().getFileName()).toString());

            // Written after the directories are created, as the file lives inside the tool data
            // directory.
            targetUserSettingService.generateUserSettingFile(userSettingFilePath,
                    transition.getTargetServerId(),
                    transition.getTargetClusterId());

            final File confSourceDir = Paths.get(pathVariableSubstitutor.replace(getConfPath())).toFile();
            // copyDirectory merges into the target: files with the same name are overwritten, and
            // extra files already there are kept.
            FileUtils.copyDirectory(confSourceDir, dataConfPath.toFile());
            // Events are keyed by the source server and cluster, not the target, and are published
            // only after all file work has succeeded.
            transitionCreationEventProvider.publishTransitionCreationEvent(
                    transition.getSourceServerId(),
                    transition.getSourceClusterId(),
                    String.format("User settings file: <i><b>%s</b></i>", userSettingFilePath),
                    TransitionCreationEvent.State.INFO);
            transitionCreationEventProvider.publishTransitionCreationEvent(
                    transition.getSourceServerId(),
                    transition.getSourceClusterId(),
                    String.format("AM2CM tool config folder: <i><b>%s</b></i>", dataConfPath),
                    TransitionCreationEvent.State.INFO);
        } catch (IOException e) {
            LOGGER.error("An error occurred while generating the data for the am2cm-tool", e);
            // The checked IOException is wrapped in ApiException, which this method throws without
            // a throws clause, so callers see a single exception type.
            throw new ApiException("An error occurred while generating the data for the am2cm-tool", e);
        }
    }

    @Transactional
    public void resetConfData(final Transition transition) {
        try {
            final StringSubstitutor pathVariableSubstitutor = getPathVariableSubstitutor(transition);
            final Path dataConfPath = Paths.get(pathVariableSubstitutor.replace(getDataConfPath()));
            final Path confPath = Paths.get(pathVariableSubstitutor.replace(getConfPath()));
            FileUtils.forceMkdir(dataConfPath.toFile());
            // Restores the shipped configuration over the data copy; files in the data copy with
            // no counterpart in the source stay in place.
            FileUtils.copyDirectory(confPath.toFile(), dataConfPath.toFile());
        } catch (IOException e) {
            LOGGER.error("An error occurred during the configurations data reset ", e);
            throw new ApiException("An error occurred during the configurations data reset", e);
        }
    }

    @Transactional
    public StringSubstitutor getPathVariableSubstitutor(final Transition transition) {
        final TransitionPlugin transitionPlugin = transition.getTransitionType().getTransitionPlugin();
        return PathUtils.getPathVariableSubstitutor(
                am2cmRootDir,
                transition.getId(),
                transitionPlugin.getDataDir(),
                transitionPlugin.getScriptDir()
        );
    }

    public ApplicationProperties.ToolProperties getToolProperties() {
        return toolProperties;
    }

    /**
     * Template for the tool's shipped configuration under the tool path, unlike getDataConfPath,
     * which places the same conf directory under the data path.
     */
    public String getConfPath() {
        return toolProperties.getPath() + "/" + toolProperties.getData().getConfDir();
    }

    public String getDataConfPath() {
        return toolProperties.getData().getPath() + "/" + toolProperties.getData().getConfDir();
    }

    /**
     * Returns the template unresolved; it becomes a real filesystem path only after
     * getPathVariableSubstitutor is applied.
     */
    public String getUserSettingsPath() {
        return toolProperties.getData().getPath() + "/" + toolProperties.getData().getUserSetting().getFileName();
    }

    public String getDataTmpPath() {
        return toolProperties.getData().getPath() + "/" + toolProperties.getData().getTmpDir();
    }
}
