/*
 * Manages the configuration summaries of a migration transition. It runs external scripts that
 * write JSON summaries into the transition's configuration data folder, reads those files back,
 * and stores them as TransitionConfig rows. It also zips and unzips the folder's .ini files for
 * export and import. Generation runs the HDP summary script, which is skipped for in-place
 * two-stage upgrades, then the CDP summary script, then the diff script; the diff reads the files
 * the first two wrote. Each spawned script is tracked as a TransitionConfigProcess row that moves
 * from IN_PROGRESS to FINISHED, or to CANCELED when cancelGeneration kills it. The generation
 * error path reads that status to tell a cancel from a failure, and outcomes are pushed to clients
 * as server-sent events.
 */
package com.wellerix.migration.cma.plugins.am2cm.transitions.config;

import com.wellerix.migration.am2cm.server.ApplicationProperties;
import com.wellerix.migration.cma.commons.context.Context;
import com.wellerix.migration.cma.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionTypes;
import com.wellerix.migration.cma.commons.exceptions.ApiException;
import com.wellerix.migration.cma.commons.plugins.BasePluginService;
import com.wellerix.migration.cma.commons.plugins.PluginDetailsProvider;
import com.wellerix.migration.cma.commons.plugins.PluginService;
import com.wellerix.migration.cma.commons.quartz.CancelJob;
import com.wellerix.migration.cma.commons.quartz.JobDescriptor;
import com.wellerix.migration.cma.commons.quartz.StartJob;
import com.wellerix.migration.cma.commons.sse.EventType;
import com.wellerix.migration.cma.commons.sse.SseEvent;
import com.wellerix.migration.cma.commons.utils.ProcessUtils;
import com.wellerix.migration.cma.commons.utils.SchedulerUtils;
import com.wellerix.migration.cma.plugins.am2cm.tool.ToolService;
import com.wellerix.migration.cma.plugins.am2cm.transitions.config.domain.TransitionConfig;
import com.wellerix.migration.cma.plugins.am2cm.transitions.config.domain.TransitionConfigGenerationException;
import com.wellerix.migration.cma.plugins.am2cm.transitions.config.domain.TransitionConfigMapper;
import com.wellerix.migration.cma.plugins.am2cm.transitions.config_process.TransitionConfigProcess;
import com.wellerix.migration.cma.plugins.am2cm.transitions.config_process.TransitionConfigProcessRepository;
import com.wellerix.migration.cma.plugins.am2cm.transitions.config_process.TransitionConfigProcessStatus;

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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;
import java.util.stream.Collectors;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringSubstitutor;
import org.quartz.JobDataMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.core.io.FileSystemResource;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.FileSystemUtils;
import org.springframework.util.StreamUtils;

/**
 * Spring service bean: it is stateless apart from the injected collaborators, so all
 * per-transition state lives in the repositories and in the files under the resolved configuration
 * folder.
 */
@Service
public class TransitionConfigService extends BasePluginService implements PluginService {

    private static final Logger LOGGER = LoggerFactory.getLogger(TransitionConfigService.class);
    /**
     * Appended as a plain string to the resolved data folder, so "/data/conf" gives
     * "/data/conf/blueprint.json"; the HDP and CDP scripts are given this same path.
     */
    public static final String BP_JSON = "/blueprint.json";
    public static final String ERROR_WHILE_READING_CONFIGS_ZIP = "An error occurred while reading the transition_configs.zip :";
    public static final String ERROR_DURING_SUMMARY_GENERATION = "An error occurred during the config summary generation";
    public static final String ERROR_DURING_CONFIGS_IMPORT = "An error occurred during the transition configs import: ";
    public static final String ERROR_DURING_EXPORT_CONFIGURATION = "An error occurred while exporting the configuration files: ";
    private final TransitionConfigRepository transitionConfigRepository;
    private final ToolService toolService;
    private final TransitionConfigProcessRepository transitionConfigProcessRepository;
    private final ApplicationEventPublisher applicationEventPublisher;
    /**
     * Path and script file name of the HDP summary script; the path is resolved through the
     * transition's path variables before use.
     */
    private final ApplicationProperties.HdpUpgradeToolProperties hdpUpgradeToolProperties;
    /**
     * Path and script file name of the script that compares the HDP and CDP summaries.
     */
    private final ApplicationProperties.ConfigDiffToolProperties configDiffToolProperties;
    private final ApplicationProperties.ToolProperties toolProperties;
    private final Context context;

    public TransitionConfigService(PluginDetailsProvider pluginDetailsProvider,
                                   TransitionConfigRepository configSummaryRepository,
                                   ToolService toolService,
                                   ApplicationProperties applicationProperties,
                                   TransitionConfigProcessRepository configProcessRepository,
                                   ApplicationEventPublisher applicationEventPublisher,
                                   Context context) {
        super(pluginDetailsProvider);
        this.transitionConfigRepository = configSummaryRepository;
        this.toolService = toolService;
        this.hdpUpgradeToolProperties = applicationProperties.getHdpUpgradeTool();
        this.configDiffToolProperties = applicationProperties.getConfigDiffTool();
        // Unlike the other two tool settings, these come from ToolService rather than directly
        // from ApplicationProperties; they give the CDP summary script and its deployment template
        // file name.
        this.toolProperties = toolService.getToolProperties();
        this.transitionConfigProcessRepository = configProcessRepository;
        this.applicationEventPublisher = applicationEventPublisher;
        this.context = context;
    }

    /**
     * No context check here; each generation saves a new row, so several summaries per transition
     * can be returned.
     */
    public List<TransitionConfig> getConfigSummaries(Long transitionId) {
        return transitionConfigRepository.findAllByTransitionId(transitionId);
    }

    /**
     * True when no process row for the transition is still marked IN_PROGRESS; a row stays that
     * way from createProcess until waitForProcess or cancelGeneration changes it.
     */
    public boolean isGenerationNotInProgress(Long transitionId) {
        return transitionConfigProcessRepository.findAllByTransitionIdAndStatus(transitionId, TransitionConfigProcessStatus.IN_PROGRESS).isEmpty();
    }

    /**
     * Stores only a CDP summary JSON, leaving the HDP and diff fields unset; the JSON text is
     * saved as given, with no parsing in this method.
     */
    @Transactional
    public TransitionConfig upload(Long transitionId, String json) {
        TransitionConfig config = TransitionConfig.builder()
                .transitionId(transitionId)
                .cdpConfigSummaryJSON(json)
                .build();
        return transitionConfigRepository.saveAndFlush(config);
    }

    /**
     * Writes the zip next to the .ini files it packs, for example "7_transition_configs.zip" for
     * transition 7. Because only names ending in ".ini" are zipped, the zip never includes itself,
     * and each export overwrites the previous zip.
     */
    @Transactional
    public byte[] exportConfigFiles(Long transitionId) {
        Transition transition = getTransitionFromContext(transitionId);
        StringSubstitutor pathVariableSubstitutor = toolService.getPathVariableSubstitutor(transition);
        String toolConfFolderPath = pathVariableSubstitutor.replace(toolService.getDataConfPath());
        Path zipOut = Paths.get(toolConfFolderPath, transitionId + "_transition_configs.zip");

        zipConfIniFiles(toolConfFolderPath, zipOut.toString());
        try {
            // The whole archive is read into memory and returned to the caller as a byte array.
            return Files.readAllBytes(zipOut);
        } catch (IOException e) {
            String message = ERROR_WHILE_READING_CONFIGS_ZIP;
            LOGGER.error(message, e);
            throw new ApiException(message, e);
        }
    }

    @Transactional
    public void importConfigFiles(Long transitionId, String zipFilePath) {
        // The upload is deleted only after a successful unzip; unzipConfigFile throws ApiException
        // on any I/O error, so a failed import leaves the uploaded zip in place.
        unzipConfigFile(zipFilePath, getToolConfFolderPath(transitionId));
        FileSystemUtils.deleteRecursively(new File(zipFilePath));
    }

    @Transactional
    public TransitionConfig generateConfigSummaries(Long transitionId) {
        try {
            Transition transition = getTransitionFromContext(transitionId);
            // Stays null for two-stage transitions, so the saved row then has no HDP summary.
            String hdpConfigSummaryJson = null;
            if (!isTransitionTwoStage(transition)) {
                hdpConfigSummaryJson = getNewHdpConfigSummaryJson(transition);
            }
            // Order matters: the diff script reads cdp_configs_summary.json, and the HDP summary
            // file when there is one, written by the steps before it.
            String cdpConfigSummaryJson = getNewCdpConfigSummaryJson(transition);
            String configsSummariesDiffJson = getConfigsSummariesDiffJson(transition);
            TransitionConfig config = TransitionConfig.builder()
                    .transitionId(transitionId)
                    .hdpConfigSummaryJSON(hdpConfigSummaryJson)
                    .cdpConfigSummaryJSON(cdpConfigSummaryJson)
                    .configSummariesDiffJSON(configsSummariesDiffJson)
                    .build();
            // The entity is saved and flushed before the event goes out, so clients told about the
            // new summary can fetch it.
            transitionConfigRepository.saveAndFlush(config);
            applicationEventPublisher.publishEvent(
                    SseEvent.builder()
                            .source(this)
                            .eventType(EventType.TRANSITION_CONFIG_GENERATION_EVENT)
                            .payload(TransitionConfigMapper.toTransitionConfigWrapperView(config))
                            .build());
            return config;
        } catch (Exception e) {
            // Any failure lands here, including a script killed by cancelGeneration, whose
            // non-zero exit makes waitForProcess throw. The newest process row by timestamp
            // decides whether this counts as a cancel.
            TransitionConfigProcess lastProcess = transitionConfigProcessRepository.findTopByTransitionIdOrderByTimestampDesc(transitionId);
            // Cancelled run: clients are told generation stopped with no error, and null is
            // returned instead of throwing.
            if (lastProcess != null && lastProcess.getStatus().equals(TransitionConfigProcessStatus.CANCELED)) {
                LOGGER.info("Config summary generation was canceled");
                applicationEventPublisher.publishEvent(
                        SseEvent.builder()
                                .source(this)
                                .eventType(EventType.TRANSITION_CONFIG_GENERATION_EVENT)
                                .payload(TransitionConfigWrapperView.builder().generationInProgress(false).build())
                                .build());
                return null;
            }
            // Genuine failure: an error event is sent first, then the exception is rethrown
            // wrapped, so callers and clients both see it.
            LOGGER.error("An error occurred while publishing the current state!", e);
            applicationEventPublisher.publishEvent(
                    SseEvent.builder()
                            .source(this)
                            .eventType(EventType.TRANSITION_CONFIG_GENERATION_EVENT)
                            .payload(TransitionConfigWrapperView.builder().generationInProgress(false).error(ERROR_DURING_SUMMARY_GENERATION).build())
                            .build());
            throw new ApiException(e);
        }
    }

    @Transactional
    public List<TransitionConfig> resetConfigSummaries(Long transitionId) {
        Transition transition = getTransitionFromContext(transitionId);
        // Tool data is reset and all stored summaries are deleted before regenerating, so
        // afterwards the transition has at most the single row from this run.
        toolService.resetConfData(transition);
        transitionConfigRepository.deleteAllByTransitionId(transitionId);
        TransitionConfig config = generateConfigSummaries(transitionId);
        // generateConfigSummaries returns null only when the run was cancelled, and then nothing
        // is saved and the returned list is empty.
        if (config != null) {
            transitionConfigRepository.saveAndFlush(config);
        }
        return transitionConfigRepository.findAllByTransitionId(transitionId);
    }

    @Transactional
    public void delete(Long transitionId, Long transitionConfigId) {
        // Deleting an unknown id, or a config of another transition, is a silent no-op.
        if (transitionConfigRepository.existsByIdAndTransitionId(transitionConfigId, transitionId)) {
            transitionConfigRepository.deleteById(transitionConfigId);
        }
    }

    @Transactional
    public void cancelGeneration(Long transitionId) throws IOException, InterruptedException {
        Transition transition = getTransitionFromContext(transitionId);
        // The transition id taken from the context is used for the lookup; the context check above
        // makes it equal to transitionId.
        List<TransitionConfigProcess> processesInProgress =
                transitionConfigProcessRepository.findAllByTransitionIdAndStatus(transition.getId(), TransitionConfigProcessStatus.IN_PROGRESS);
        if (!processesInProgress.isEmpty()) {
            for (TransitionConfigProcess configProcess : processesInProgress) {
                // Kills the tracked script by its recorded PID and waits for the Process that
                // ProcessUtils.killProcess returns before the status is changed.
                Process process = ProcessUtils.killProcess(configProcess.getPID());
                process.waitFor();
                // The CANCELED status is what waitForProcess leaves untouched and what
                // generateConfigSummaries checks to treat the failure as a cancel.
                configProcess.setStatus(TransitionConfigProcessStatus.CANCELED);
                transitionConfigProcessRepository.saveAndFlush(configProcess);
            }
        }
    }

    @Transactional
    public String getToolConfFolderPath(Long transitionId) {
        Transition transition = getTransitionFromContext(transitionId);
        StringSubstitutor pathVariableSubstitutor = toolService.getPathVariableSubstitutor(transition);
        // Resolves the same data folder template used by export and generation, using the
        // transition's own path variables.
        return pathVariableSubstitutor.replace(toolService.getDataConfPath());
    }

    /**
     * Only the transition currently held in the shared Context may be acted on. For example, a
     * context holding transition 5 and a request for transition 7 logs the mismatch and throws.
     * The message names summary generation even when this is reached from export or import.
     */
    private Transition getTransitionFromContext(Long transitionId) {
        Transition transition = context.getTransitionContext().getTransition();
        // Long ids are compared with equals, so boxed values with the same number match.
        if (transition == null || !transition.getId().equals(transitionId)) {
            LOGGER.error(String.format("%s transitionId: %s and the transition %s in the context are not the same",
                    ERROR_DURING_SUMMARY_GENERATION, transitionId, transition));
            throw new ApiException(ERROR_DURING_SUMMARY_GENERATION);
        }
        return transition;
    }

    private String getNewCdpConfigSummaryJson(Transition transition) {
        StringSubstitutor pathVariableSubstitutor = toolService.getPathVariableSubstitutor(transition);
        Path toolConfDataPath = Paths.get(pathVariableSubstitutor.replace(toolService.getDataConfPath()));
        String userSettingsIniPath = pathVariableSubstitutor.replace(toolService.getUserSettingsPath());
        String deploymentTemplateFileName = pathVariableSubstitutor.replace(toolProperties.getData().getDeploymentTemplate().getFileName());
        String tmpDeploymentTemplatePath = pathVariableSubstitutor.replace(
                toolService.getDataTmpPath() + "/" + deploymentTemplateFileName);
        // Arguments are passed unquoted here; createProcess quotes each one. The blueprint path is
        // built from BP_JSON.
        List<String> args = new ArrayList<>(Arrays.asList(
                "--source-version", transition.getSourceVersion(),
                "--target-version", transition.getTargetVersion(),
                "--silent",
                "--skip-pre-upgrade",
                "--user-setting-file", userSettingsIniPath,
                "--config-path", toolConfDataPath.toString(),
                "--blueprint-file", toolConfDataPath + BP_JSON));
        // Two-stage transitions also get the source Ambari connection details and a deployment
        // template path in the tmp folder, because no HDP summary is produced for them.
        if (isTransitionTwoStage(transition)) {
            args.addAll(Arrays.asList(
                    "--ambari-server", transition.getSourceServer().getHost(),
                    "--deployment-template-file", tmpDeploymentTemplatePath,
                    transition.getSourceServer().getProtocol().equals("https") ? "--ambari-is-https" : "",
                    "--ambari-port", String.valueOf(transition.getSourceServer().getPort()),
                    "--ambari-cluster-name", transition.getSourceClusterId(),
                    "--ambari-username", transition.getSourceServer().getUsername()));
        }
        try {
            String scriptPath = pathVariableSubstitutor.replace(Paths.get(toolProperties.getPath(), toolProperties.getScriptFile()).toString());
            Process process = createProcess(scriptPath, args, transition);
            waitForProcess(process, transition);
            // The script's output file is read from the data folder after a zero exit code and
            // decoded with the platform default charset.
            return new String(Files.readAllBytes(Paths.get(toolConfDataPath.toString(), "cdp_configs_summary.json")));
        } catch (IOException | InterruptedException | NoSuchFieldException | IllegalAccessException e) {
            LOGGER.error(ERROR_DURING_SUMMARY_GENERATION, e);
            throw new TransitionConfigGenerationException("CDP");
        }
    }

    private String getNewHdpConfigSummaryJson(Transition transition) {
        StringSubstitutor pathVariableSubstitutor = toolService.getPathVariableSubstitutor(transition);
        Path toolConfDataPath = Paths.get(pathVariableSubstitutor.replace(toolService.getDataConfPath()));
        // The source server's password is not among these arguments; createProcess passes it
        // through the environment for every script.
        List<String> args = new ArrayList<>(Arrays.asList(
                "--ambari-server", transition.getSourceServer().getHost(),
                transition.getSourceServer().getProtocol().equals("https") ? "--ssl" : "",
                "--port", String.valueOf(transition.getSourceServer().getPort()),
                "--cluster-name", transition.getSourceClusterId(),
                "--username", transition.getSourceServer().getUsername(),
                "--source-version", transition.getSourceVersion(),
                "--blueprint-file", toolConfDataPath + BP_JSON,
                "--data-dir", toolConfDataPath.toString(),
                "--refresh-data"));

        try {
            String scriptPath = pathVariableSubstitutor.replace(
                    Paths.get(hdpUpgradeToolProperties.getPath(), hdpUpgradeToolProperties.getScriptFile()).toString());
            Process process = createProcess(scriptPath, args, transition);
            waitForProcess(process, transition);
            // This script writes into a subfolder named after the Ambari host, so host "h1" gives
            // "<conf>/h1/hdp_configs_summary.json"; getConfigsSummariesDiffJson builds the same
            // path.
            return new String(Files.readAllBytes(Paths.get(toolConfDataPath.toString(),
                    transition.getSourceServer().getHost(), "hdp_configs_summary.json")));
        } catch (IOException | InterruptedException | NoSuchFieldException | IllegalAccessException e) {
            LOGGER.error("An error occurred while getting the new HDP config summary!", e);
            throw new TransitionConfigGenerationException("HDP");
        }
    }

    private String getConfigsSummariesDiffJson(Transition transition) {
        StringSubstitutor pathVariableSubstitutor = toolService.getPathVariableSubstitutor(transition);
        Path toolConfDataPath = Paths.get(pathVariableSubstitutor.replace(toolService.getDataConfPath()));
        // The CDP summary path is always passed; the diff script writes its result into the same
        // data folder.
        List<String> args = new ArrayList<>(Arrays.asList(
                "--output-dir", toolConfDataPath.toString(),
                "--cdp-config-summary", Paths.get(toolConfDataPath.toString(), "cdp_configs_summary.json").toString()));
        // With an HDP summary the script compares the two files. For two-stage transitions
        // "--cdp-config-only" takes the place of the HDP file, which was never generated.
        if (!isTransitionTwoStage(transition)) {
            args.addAll(Arrays.asList(
                    "--hdp-config-summary", Paths.get(toolConfDataPath.toString(),
                            transition.getSourceServer().getHost(),
                            "hdp_configs_summary.json").toString()));
        } else {
            args.add("--cdp-config-only");
        }

        try {
            String scriptPath = pathVariableSubstitutor.replace(
                    Paths.get(configDiffToolProperties.getPath(), configDiffToolProperties.getScriptFile()).toString());
            Process process = createProcess(scriptPath, args, transition);
            waitForProcess(process, transition);
            // The diff result is read back from a fixed file name in the data folder, like the CDP
            // summary.
            return new String(Files.readAllBytes(Paths.get(toolConfDataPath.toString(), "config_summaries_diff.json")));
        } catch (IOException | InterruptedException | NoSuchFieldException | IllegalAccessException e) {
            LOGGER.error("An error occurred during the generation of the config summaries diff: ", e);
            throw new TransitionConfigGenerationException("Diff");
        }
    }

    /**
     * A non-zero exit code fails the step after the process status is recorded. Otherwise the
     * caller reads that step's output file, which throws IOException when the file is absent.
     */
    private void waitForProcess(Process process, Transition transition)
            throws InterruptedException, NoSuchFieldException, IllegalAccessException {
        // The PID is taken before waiting, and it is the key used to find the row createProcess
        // saved.
        Long pid = ProcessUtils.getPID(process);
        LOGGER.debug("Wait for process, pid = {}", pid);
        process.waitFor();
        LOGGER.debug("Process has terminated, pid = {}, exitCode={}", pid, process.exitValue());
        // This blocks until the script exits, then finds the row saved for this PID.
        TransitionConfigProcess configProcess =
                transitionConfigProcessRepository.findLastByTransitionIdAndPIDOrderByTransitionIdAsc(transition.getId(), pid);
        // A CANCELED row is left as it is, so the cancel status survives for
        // generateConfigSummaries to see. Any other status becomes FINISHED.
        if (configProcess != null && !configProcess.getStatus().equals(TransitionConfigProcessStatus.CANCELED)) {
            configProcess.setStatus(TransitionConfigProcessStatus.FINISHED);
            transitionConfigProcessRepository.saveAndFlush(configProcess);
        }
        // The exit code is checked only after the row is updated, so a failed script does not
        // leave its row IN_PROGRESS.
        if (process.exitValue() != 0) {
            throw new ApiException(ERROR_DURING_SUMMARY_GENERATION);
        }
    }

    private Process createProcess(String scriptPath, List<String> args, Transition transition)
            throws IOException, NoSuchFieldException, IllegalAccessException {
        // Each argument is quoted on its own before joining, so spaces or quotes inside a value
        // stay within one argument.
        List<String> quotedArgs = args.stream()
                .map(TransitionConfigService::quoteShellArgument)
                .collect(Collectors.toList());
        // The command starts with the JAVA_HOME setup prefix from ProcessUtils, then the resolved
        // script path, then the arguments joined by single spaces.
        String command = ProcessUtils.createSetJavaHomeCommand() + scriptPath + " " + StringUtils.join(quotedArgs, " ");
        // The tools read the Ambari password from the environment, which other local users cannot
        // list as they can a command line.
        Process process = ProcessUtils.createProcess(command, null, null, new HashMap<>(Map.of(
                "AM2CM_AMBARI_PASSWORD", StringUtils.defaultString(transition.getSourceServer().getPassword()))));
        // The process is recorded as IN_PROGRESS right after it starts. isGenerationNotInProgress
        // and cancelGeneration query these rows, and waitForProcess later updates the same row.
        Long pid = ProcessUtils.getPID(process);
        TransitionConfigProcess configProcess = new TransitionConfigProcess();
        configProcess.setTransitionId(transition.getId());
        configProcess.setPID(pid);
        configProcess.setStatus(TransitionConfigProcessStatus.IN_PROGRESS);
        transitionConfigProcessRepository.saveAndFlush(configProcess);
        LOGGER.debug("Created process, pid = {}", pid);
        return process;
    }

    /**
     * Uses the same job key that createTransitionConfigSummaryGenerationJob builds for this
     * transition, so the cancel targets that job.
     */
    public void cancelTransitionConfigSummaryGenerationJob(Long transitionId) {
        applicationEventPublisher.publishEvent(CancelJob.builder()
                .source(this)
                .jobKey(SchedulerUtils.createCommandExecutorJobKey(transitionId, null))
                .build());
    }

    /**
     * The job is started indirectly by publishing a StartJob event. The transitionId put in the
     * job data map is the only input given to TransitionConfigGenerationExecutorJob.
     */
    public void createTransitionConfigSummaryGenerationJob(Long transitionId) {
        JobDataMap dataMap = new JobDataMap();
        dataMap.put("transitionId", transitionId);
        JobDescriptor jobDescriptor = JobDescriptor.builder()
                .commandExecutorJobKey(SchedulerUtils.createCommandExecutorJobKey(transitionId, null))
                .jobDataMap(dataMap)
                .jobClass(TransitionConfigGenerationExecutorJob.class)
                .build();
        applicationEventPublisher.publishEvent(StartJob.builder().jobDescriptor(jobDescriptor).source(this).build());
    }

    /**
     * Wraps a value in POSIX shell single quotes and rewrites each embedded quote as '\'' so that
     * "it's" becomes 'it'\''s'. Null or empty input yields an empty string rather than a pair of
     * quotes.
     */
    private static String quoteShellArgument(String arg) {
        if (StringUtils.isEmpty(arg)) {
            return "";
        }
        return "'" + arg.replace("'", "'\\''") + "'";
    }

    private boolean isTransitionTwoStage(Transition transition) {
        // Two-stage is decided by the target server's transition type alone; this choice drives
        // which scripts and flags the generation uses.
        return transition.getTargetServer().getTransitionTypeId() == TransitionTypes.INPLACE_TWO_STAGE_UPGRADE;
    }

    /**
     * Util method to zip first level .ini files within a folder
     * <p>
     * Runtime Exceptions should be caught and handled properly.
     *
     * @param confFolderPath - the configuration directory where the ini files were generated
     * @param outputZip      - zip file with all the ini files
     */
    private static void zipConfIniFiles(String confFolderPath, String outputZip) {
        List<String> iniFiles = new ArrayList<>();
        File confFolder = new File(confFolderPath);
        // listFiles returns null when the folder is missing or is not a directory; the loop is
        // then skipped and an empty zip is still written.
        if (confFolder != null && confFolder.listFiles() != null) {
            for (File fileEntry : confFolder.listFiles()) {
                // Only files directly in the folder are taken, and the ".ini" match is
                // case-sensitive, so subfolders and "A.INI" are left out.
                if (!fileEntry.isDirectory() && fileEntry.getName().endsWith(".ini")) {
                    iniFiles.add(fileEntry.getPath());
                }
            }
        }
        try (
                FileOutputStream fos = new FileOutputStream(outputZip);
                ZipOutputStream zipOutputStream = new ZipOutputStream(fos)
        ) {
            for (String fileName : iniFiles) {
                FileSystemResource fileSystemResource = new FileSystemResource(fileName);
                // Entries are named by file name only, so the archive is flat, and unzipConfigFile
                // restores the files straight into the configuration folder.
                ZipEntry zipEntry = new ZipEntry(fileSystemResource.getFilename());
                zipEntry.setSize(fileSystemResource.contentLength());
                // Every entry is stamped with the current time rather than the file's own
                // modification time.
                zipEntry.setTime(System.currentTimeMillis());
                zipOutputStream.putNextEntry(zipEntry);

                // Copy the file content in the zip file
                try (InputStream in = fileSystemResource.getInputStream()) {
                    StreamUtils.copy(in, zipOutputStream);
                }
                zipOutputStream.closeEntry();
            }

            // finish writes the zip's central directory before the streams close; an IOException
            // from any file aborts the whole export as ApiException.
            zipOutputStream.finish();
        } catch (IOException e) {
            String message = ERROR_DURING_EXPORT_CONFIGURATION;
            LOGGER.error(message, e);
            throw new ApiException(message, e);
        }
    }

    /**
     * Util method to unzip a conf file to the right folder
     * Runtime Exceptions should be caught and handled properly.
     *
     * @param zipFilePath   transition configs zip file
     * @param conFolderPath config folder path
     */
    private static void unzipConfigFile(String zipFilePath, String conFolderPath) {
        // The stream only walks the entry list, while each entry's bytes are read through ZipFile
        // opened on the same path.
        try (
                ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFilePath));
                ZipFile zipFile = new ZipFile(zipFilePath)
        ) {
            // The trailing separator keeps sibling folders from passing the prefix test: with
            // target "/data/conf/", the entry "../conf2/a.ini" resolves to "/data/conf2/a.ini/",
            // which does not start with it.
            String targetFolderPath = new File(conFolderPath).getCanonicalPath() + File.separator;
            ZipEntry zipEntry = zis.getNextEntry();
            // Copy each zip entry
            while (zipEntry != null) {
                // The file is built from the folder path as given; only the check below uses
                // canonical paths.
                File newFile = new File(conFolderPath, zipEntry.getName());
                // Reject entries that would be written outside the config folder
                if (!(newFile.getCanonicalPath() + File.separator).startsWith(targetFolderPath)) {
                    throw new IOException("Zip entry is outside of the target directory: " + zipEntry.getName());
                }
                if (zipEntry.isDirectory()) {
                    // Directory entries are created when missing; an existing directory is
                    // accepted as it is.
                    if (!newFile.isDirectory() && !newFile.mkdirs()) {
                        throw new IOException("Failed to create directory " + newFile);
                    }
                } else {
                    File parent = newFile.getParentFile();
                    // Parent folders of file entries, such as "sub" for "sub/a.ini", are created
                    // even when the zip has no entry for the folder itself.
                    if (!parent.isDirectory() && !parent.mkdirs()) {
                        throw new IOException("Failed to create directory " + parent);
                    }
                    // An existing file with the same name is overwritten without a warning.
                    try (FileOutputStream fos = new FileOutputStream(newFile)) {
                        IOUtils.copy(zipFile.getInputStream(zipEntry), fos);
                    }
                }

                zipEntry = zis.getNextEntry();
            }
        } catch (IOException e) {
            // Any failure, including a rejected entry, ends the import as ApiException; entries
            // already extracted stay on disk.
            String message = ERROR_DURING_CONFIGS_IMPORT;
            LOGGER.error(message, e);
            throw new ApiException(message, e);
        }
    }
}
