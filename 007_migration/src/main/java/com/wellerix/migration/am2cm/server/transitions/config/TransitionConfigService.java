package com.wellerix.migration.am2cm.server.transitions.config;

import com.wellerix.migration.am2cm.server.ApplicationProperties;
import com.wellerix.migration.am2cm.server.core.exceptions.ApiException;
import com.wellerix.migration.am2cm.server.tool.ToolService;
import com.wellerix.migration.am2cm.server.transitions.Transition;
import com.wellerix.migration.am2cm.server.transitions.TransitionService;
import com.wellerix.migration.am2cm.server.transitions.TransitionTypes;
import com.wellerix.migration.am2cm.server.transitions.config.domain.TransitionConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringSubstitutor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.FileSystemResource;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.FileSystemUtils;
import org.springframework.util.StreamUtils;

/**
 * Config Summary Service class
 */
@Service
public class TransitionConfigService {
    /**
     * Stored summaries are regenerated only when none exist for the transition. Running the
     * external scripts also rewrites files in the shared tool conf/data folder.
     */
    private static final Logger LOGGER
            = LoggerFactory.getLogger(TransitionConfigService.class);
    public static final String BP_JSON = "/blueprint.json";

    private final TransitionConfigRepository transitionConfigRepository;
    private final TransitionService transitionService;

    private final ToolService toolService;
    private final ApplicationProperties.HdpUpgradeToolProperties hdpUpgradeToolProperties;
    private final ApplicationProperties.ConfigDiffToolProperties configDiffToolProperties;
    private final ApplicationProperties.ToolProperties toolProperties;

    public TransitionConfigService(TransitionConfigRepository configSummaryRepository,
                                   TransitionService transitionService,
                                   ToolService toolService,
                                   ApplicationProperties applicationProperties) {
        this.transitionConfigRepository = configSummaryRepository;
        this.transitionService = transitionService;
        this.toolService = toolService;

        this.hdpUpgradeToolProperties = applicationProperties.getHdpUpgradeTool();
        this.configDiffToolProperties = applicationProperties.getConfigDiffTool();
        this.toolProperties = toolService.getToolProperties();
    }

    /**
     * Never returns an empty list. When nothing is stored, one summary is generated and saved
     * first, and any failure there surfaces as ApiException.
     */
    @Transactional
    public List<TransitionConfig> getConfigSummaries(Long transitionId) {
        List<TransitionConfig> configs = transitionConfigRepository.findAllByTransitionId(transitionId);
        if (configs.isEmpty()) {
            configs.add(generateConfigSummaries(transitionId));
        }
        return configs;
    }

    /**
     * Uploads the given prebuilt CDP ConfigSummary JSON and saves it to the db.
     *
     * @param transitionId the transition id
     * @param JSON         the CDP config summary JSON
     * @return the saved TransitionConfig
     */
    @Transactional
    public TransitionConfig upload(Long transitionId, String JSON) {
        // Only the CDP summary is set here, so the HDP and diff JSON of this record stay unset.
        TransitionConfig config = TransitionConfig.builder()
                .transitionId(transitionId)
                .cdpConfigSummaryJSON(JSON)
                .build();
        return transitionConfigRepository.saveAndFlush(config);
    }

    /**
     * Collects and zips all .ini's in the tool config/data directory.
     *
     * @param transitionId the transition id
     * @return zipped tool config/data directory as byte array
     */
    @Transactional
    public byte[] exportConfigFiles(Long transitionId) {
        Transition transition = transitionService.getTransition(transitionId);
        StringSubstitutor pathVariableSubstitutor = toolService.getPathVariableSubstitutor(transition);
        String toolConfFolderPath = pathVariableSubstitutor.replace(toolService.getDataConfPath());

        // The zip lands inside the folder it packs and is overwritten on each export. Its .zip
        // suffix keeps it out of the .ini selection of later exports.
        Path zipOut = Paths.get(toolConfFolderPath, transitionId + "_transition_configs.zip");
        zipConfIniFiles(toolConfFolderPath, zipOut.toString());
        try {
            // The whole archive is returned in memory, so its size is bounded only by the .ini
            // files in the folder.
            return Files.readAllBytes(zipOut);
        } catch (IOException e) {
            LOGGER.error("An error occurred while reading the transition_configs.zip: ", e);
            throw new ApiException("An error occurred while reading the transition_configs.zip: ", e);
        }
    }

    /**
     * Extracts the given zip file into the tool config/data directory, then deletes the zip file.
     *
     * @param transitionId the transition id
     * @param zipFilePath  the zip file path
     */
    @Transactional
    public void importConfigFiles(Long transitionId, String zipFilePath) {
        // The upload is deleted only after extraction succeeds. A failed import throws before this
        // point and leaves the zip in place.
        unzipConfigFile(zipFilePath, getToolConfFolderPath(transitionId));
        FileSystemUtils.deleteRecursively(new File(zipFilePath));
    }

    /**
     * Creates a Transition Config in the db with the default/generated configs summaries.
     *
     * @param transitionId the transition id
     * @return the saved TransitionConfig
     */
    @Transactional
    public TransitionConfig generateConfigSummaries(Long transitionId) {
        Transition transition = transitionService.getTransition(transitionId);

        // Two-stage transitions have no HDP summary; the field stays null and the diff tool runs
        // in CDP-only mode.
        String hdpConfigSummaryJson = null;
        if (!isTransitionTwoStage(transition)) {
            // The HDP tool runs only when the newest record is missing or has no HDP JSON.
            // Otherwise the newest record's HDP JSON is reused.
            TransitionConfig lastConfig = transitionConfigRepository
                    .findFirstByTransitionIdOrderByTimestampDesc(transitionId);
            hdpConfigSummaryJson = lastConfig == null || lastConfig.getHdpConfigSummaryJSON() == null
                    ? getNewHdpConfigSummaryJson(transition) : lastConfig.getHdpConfigSummaryJSON();
        }

        // Order matters. The diff tool reads cdp_configs_summary.json, and for single-stage
        // transitions <host>/hdp_configs_summary.json, from disk, so the CDP tool must have
        // written them first.
        String cdpConfigSummaryJson = getNewCdpConfigSummaryJson(transition);
        String configsSummariesDiffJson = getConfigsSummariesDiffJson(transition);
        TransitionConfig config = TransitionConfig.builder()
                .transitionId(transitionId)
                .hdpConfigSummaryJSON(hdpConfigSummaryJson)
                .cdpConfigSummaryJSON(cdpConfigSummaryJson)
                .configSummariesDiffJSON(configsSummariesDiffJson)
                .build();
        return transitionConfigRepository.saveAndFlush(config);
    }

    /**
     * Replaces the current Config Summary with a newly generated one.
     *
     * @param transitionId the transition id
     * @return the transition config list
     */
    @Transactional
    public List<TransitionConfig> resetConfigSummaries(Long transitionId) {
        Transition transition = transitionService.getTransition(transitionId);
        // Conf data is reset before regeneration so the scripts start from fresh files. Deleting
        // every record means generateConfigSummaries finds no earlier one and reruns the HDP tool.
        toolService.resetConfData(transition);
        transitionConfigRepository.deleteAllByTransitionId(transitionId);
        TransitionConfig config = generateConfigSummaries(transitionId);
        transitionConfigRepository.saveAndFlush(config);
        return transitionConfigRepository.findAllByTransitionId(transitionId);
    }

    /**
     * Deletes the transition config with the given id if it exists.
     *
     * @param transitionConfigId the transition config id
     */
    @Transactional
    public void delete(Long transitionId, Long transitionConfigId) {
        // Unknown ids, and configs of another transition, are ignored instead of raising an error.
        if (transitionConfigRepository.existsByIdAndTransitionId(transitionConfigId, transitionId)) {
            transitionConfigRepository.deleteById(transitionConfigId);
        }
    }

    /**
     * Gets the tool conf/data folder used by the transition.
     *
     * @param transitionId the transition id
     * @return the tool conf folder path
     */
    @Transactional
    public String getToolConfFolderPath(Long transitionId) {
        Transition transition = transitionService.getTransition(transitionId);
        StringSubstitutor pathVariableSubstitutor = toolService.getPathVariableSubstitutor(transition);
        return pathVariableSubstitutor.replace(toolService.getDataConfPath());
    }

    /**
     * Gets new CDP config summary JSON generated by the tool script.
     *
     * @param transition the transition
     * @return the new CDP config summary JSON
     */
    private String getNewCdpConfigSummaryJson(Transition transition) {
        StringSubstitutor pathVariableSubstitutor = toolService.getPathVariableSubstitutor(transition);

        Path toolConfDataPath = Paths.get(pathVariableSubstitutor.replace(toolService.getDataConfPath()));
        String userSettingsIniPath = pathVariableSubstitutor.replace(toolService.getUserSettingsPath());
        String deploymentTemplateFileName = pathVariableSubstitutor.replace(
                toolProperties.getData().getDeploymentTemplate().getFileName());
        String tmpDeploymentTemplatePath = pathVariableSubstitutor.replace(
                toolService.getDataTmpPath() + "/" + deploymentTemplateFileName);

        List<String> args = new ArrayList<>();
        // The blueprint path matches BP_JSON, so both tools use the same <conf>/blueprint.json.
        args.addAll(Arrays.asList("--source-version", transition.getSourceVersion(),
                "--target-version", transition.getTargetVersion(),
                "--silent",
                "--skip-pre-upgrade",
                "--user-setting-file", userSettingsIniPath,
                "--config-path", toolConfDataPath.toString(),
                "--blueprint-file", toolConfDataPath + "/blueprint.json"));

        // In two-stage mode the tool is given the Ambari connection and a deployment template
        // written under the tmp data path.
        if (isTransitionTwoStage(transition)) {
            // A non-https protocol yields "", which createProcess drops. The match is exact and
            // case-sensitive, so "HTTPS" counts as plain http.
            args.addAll(Arrays.asList("--ambari-server", transition.getAmbariServer().getHost(),
                    "--deployment-template-file", tmpDeploymentTemplatePath,
                    transition.getAmbariServer().getProtocol().equals("https") ? "--ambari-is-https" : "",
                    "--ambari-port", transition.getAmbariServer().getPort(),
                    "--ambari-cluster-name", transition.getAmbariClusterId(),
                    "--ambari-username", transition.getAmbariServer().getUsername()));
        }

        try {
            String scriptPath = pathVariableSubstitutor.replace(
                    Paths.get(toolProperties.getPath(), toolProperties.getScriptFile()).toString());
            createProcess(scriptPath, args, transition);
            // The result is read from a fixed file name in the conf folder, which is the same file
            // the diff tool later consumes.
            return new String(Files.readAllBytes(Paths.get(toolConfDataPath.toString(), "cdp_configs_summary.json")));
        } catch (IOException | InterruptedException e) {
            LOGGER.error("An error occurred during the generation of the config summary: ", e);
            throw new ApiException(e);
        }
    }

    /**
     * Gets new HDP config summary JSON generated by the HDP upgrade tool script.
     *
     * @param transition the transition
     * @return the new HDP config summary JSON
     */
    private String getNewHdpConfigSummaryJson(Transition transition) {
        StringSubstitutor pathVariableSubstitutor = toolService.getPathVariableSubstitutor(transition);
        Path toolConfDataPath = Paths.get(pathVariableSubstitutor.replace(toolService.getDataConfPath()));

        List<String> args = new ArrayList<>();
        // "" stands in for a missing --ssl flag and is removed by createProcess.
        args.addAll(Arrays.asList("--ambari-server", transition.getAmbariServer().getHost(),
                transition.getAmbariServer().getProtocol().equals("https") ? "--ssl" : "",
                "--port", transition.getAmbariServer().getPort(),
                "--cluster-name", transition.getAmbariClusterId(),
                "--username", transition.getAmbariServer().getUsername(),
                "--source-version", transition.getSourceVersion(),
                "--blueprint-file", toolConfDataPath + BP_JSON,
                "--data-dir", toolConfDataPath.toString()));

        try {
            String scriptPath = pathVariableSubstitutor.replace(
                    Paths.get(hdpUpgradeToolProperties.getPath(), hdpUpgradeToolProperties.getScriptFile()).toString());
            createProcess(scriptPath, args, transition);
            // This tool writes its summary into a subfolder named after the Ambari host, e.g.
            // <conf>/ambari1.example/hdp_configs_summary.json.
            return new String(Files.readAllBytes(Paths.get(toolConfDataPath.toString(),
                    transition.getAmbariServer().getHost(), "hdp_configs_summary.json")));
        } catch (IOException | InterruptedException e) {
            LOGGER.error("An error occurred during the generation of the hdp config summary: ", e);
            throw new ApiException(e);
        }
    }

    /**
     * Returns the JSON of the diff of the cdp(target) config summary compared to the hdp(source) config summary.
     *
     * @param transition the transition
     * @return the hdp vs cdp summary diff json
     */
    private String getConfigsSummariesDiffJson(Transition transition) {
        StringSubstitutor pathVariableSubstitutor = toolService.getPathVariableSubstitutor(transition);
        Path toolConfDataPath = Paths.get(pathVariableSubstitutor.replace(toolService.getDataConfPath()));

        List<String> args = new ArrayList<>();
        args.addAll(Arrays.asList("--output-dir", toolConfDataPath.toString(),
                "--cdp-config-summary", Paths.get(toolConfDataPath.toString(), "cdp_configs_summary.json").toString()));

        // This path must match the location the HDP tool writes to. Two-stage transitions have no
        // such file, hence --cdp-config-only.
        if (!isTransitionTwoStage(transition)) {
            args.addAll(Arrays.asList("--hdp-config-summary",
                    Paths.get(toolConfDataPath.toString(), transition.getAmbariServer().getHost(),
                            "hdp_configs_summary.json").toString()));
        } else {
            args.add("--cdp-config-only");
        }

        try {
            String scriptPath = pathVariableSubstitutor.replace(
                    Paths.get(configDiffToolProperties.getPath(), configDiffToolProperties.getScriptFile()).toString());
            createProcess(scriptPath, args, transition);
            return new String(Files.readAllBytes(Paths.get(toolConfDataPath.toString(), "config_summaries_diff.json")));
        } catch (IOException | InterruptedException e) {
            LOGGER.error("An error occurred during the generation of the config summaries diff: ", e);
            throw new ApiException("An error occurred during the generation of the config summaries diff: ", e);
        }
    }

    /**
     * Runs the given script with the given args in a new running process and waits for the process to be completed.
     *
     * @param scriptPath the script path
     * @param args       the script args
     * @param transition the transition whose Ambari password the script reads from its environment
     * @throws IOException          the io exception
     * @throws InterruptedException the interrupted exception
     */
    private void createProcess(String scriptPath, List<String> args, Transition transition) throws IOException, InterruptedException {
        // Each argument becomes its own argv element with no shell involved, so values containing
        // spaces are not split.
        List<String> command = new ArrayList<>();
        command.add(scriptPath);
        for (String arg : args) {
            // Null or empty arguments are skipped, which lets callers pass "" for optional flags.
            if (StringUtils.isNotEmpty(arg)) {
                command.add(arg);
            }
        }
        // The script's stdout and stderr go to the server's own streams. The call blocks until the
        // script exits. The Ambari password goes in the environment, which other local users cannot
        // list as they can a command line.
        ProcessBuilder processBuilder = new ProcessBuilder(command).inheritIO();
        processBuilder.environment().put("AM2CM_AMBARI_PASSWORD", StringUtils.defaultString(transition.getAmbariServer().getPassword()));
        Process process = processBuilder.start();
        int exitCode = process.waitFor();
        if (exitCode != 0) {
            throw new IOException("Script " + scriptPath + " exited with status " + exitCode);
        }
    }

    /**
     * Checks whether the given transition is Two-stage transition or not.
     *
     * @param transition the transition
     * @return the boolean
     */
    private boolean isTransitionTwoStage(Transition transition) {
        return transition.getAmbariServer()
                .getTransitionTypeId() == TransitionTypes.INPLACE_TWO_STAGE_UPGRADE;
    }

    /**
     * Zips all the .ini files in the root of the given directory
     *
     * @param confFolderPath the conf folder path
     * @param outputZip      the output zip file
     */
    private static void zipConfIniFiles(String confFolderPath, String outputZip) {
        // Only regular .ini files at the folder root are taken. Subfolders such as the per-host
        // HDP output are not included.
        List<String> iniFiles = new ArrayList<>();
        File confFolder = new File(confFolderPath);
        // A missing or unreadable folder leaves the list empty. Writing the zip into that same
        // folder then fails with ApiException.
        if (confFolder == null || confFolder.listFiles() == null) {
            //do nothing for now
        } else {
            for (final File fileEntry : confFolder.listFiles()) {
                if (!fileEntry.isDirectory() && fileEntry.getName().endsWith(".ini")) {
                    iniFiles.add(fileEntry.getPath());
                }
            }
        }

        try (
                FileOutputStream fos = new FileOutputStream(outputZip);
                ZipOutputStream zipOutputStream = new ZipOutputStream(fos)) {
            for (String fileName : iniFiles) {
                FileSystemResource fileSystemResource = new FileSystemResource(fileName);
                // Entries carry bare file names, so an import extracts them straight into the conf
                // folder root.
                ZipEntry zipEntry = new ZipEntry(fileSystemResource.getFilename());
                zipEntry.setSize(fileSystemResource.contentLength());
                // The entry time is the export time, not the file's modification time.
                zipEntry.setTime(System.currentTimeMillis());

                zipOutputStream.putNextEntry(zipEntry);
                try (InputStream in = fileSystemResource.getInputStream()) {
                    StreamUtils.copy(in, zipOutputStream);
                }

                zipOutputStream.closeEntry();
            }
            zipOutputStream.finish();
        } catch (IOException e) {
            LOGGER.error("An error occurred while exporting the configuration files: ", e);
            throw new ApiException("An error occurred while exporting the configuration files: ", e);
        }
    }

    /**
     * Unzips zip file to a given directory. Missing directories are created.
     *
     * @param zipFilePath  the zip file path
     * @param conFolderPath the conf folder path
     */
    private static void unzipConfigFile(String zipFilePath, String conFolderPath) {
        // The ZipInputStream provides the entry order and the ZipFile supplies each entry's
        // content.
        try (ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFilePath));
             ZipFile zipFile = new ZipFile(zipFilePath)) {
            //get the zipped file list entry
            ZipEntry zipEntry = zis.getNextEntry();
            // The trailing separator stops a sibling such as /data/conf-x from passing a prefix
            // check against /data/conf.
            String targetDirPath = new File(conFolderPath).getCanonicalPath() + File.separator;

            while (zipEntry != null) {
                File newFile = new File(conFolderPath, zipEntry.getName());
                // reject entries that would be extracted outside of the target directory
                if (!newFile.getCanonicalPath().startsWith(targetDirPath)) {
                    throw new IOException("Entry is outside of the target directory: " + zipEntry.getName());
                }
                if (zipEntry.isDirectory()) {
                    // An existing directory is accepted. mkdirs creates any missing parents.
                    if (!newFile.isDirectory() && !newFile.mkdirs()) {
                        throw new IOException("Failed to create directory " + newFile);
                    }
                } else {
                    File parent = newFile.getParentFile();
                    if (!parent.isDirectory() && !parent.mkdirs()) {
                        throw new IOException("Failed to create directory " + parent);
                    }

                    // Existing files with the same name are overwritten. Entries extracted before
                    // a failure stay on disk.
                    try (FileOutputStream fos = new FileOutputStream(newFile)) {
                        IOUtils.copy(zipFile.getInputStream(zipEntry), fos);
                    }
                }
                zipEntry = zis.getNextEntry();
            }
        } catch (IOException e) {
            LOGGER.error("An error occurred during the transition configs import: ", e);
            throw new ApiException("An error occurred during the transition configs import: ", e);
        }
    }
}
