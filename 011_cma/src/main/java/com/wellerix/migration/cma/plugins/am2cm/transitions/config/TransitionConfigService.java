/*
 * Runs the external tools that build configuration summaries for a migration transition, tracks
 * their processes, and moves the tool's .ini config files in and out as zip archives.
 * generateConfigSummaries runs the HDP summary, CDP summary and diff tools in that order; each run
 * goes through createProcess, which records an IN_PROGRESS row with the PID, and waitForProcess,
 * which marks it FINISHED and checks the exit code. cancelGeneration kills the recorded PIDs and
 * marks them CANCELED, and the generation catch block uses that status to tell a cancel from a
 * failure. Methods that run tools or touch files accept a transition id only when it matches the
 * transition held in the shared Context.
 */
package com.wellerix.migration.cma.plugins.am2cm.transitions.config;

import com.wellerix.migration.cma.commons.ApplicationProperties;
import com.wellerix.migration.cma.commons.context.Context;
import com.wellerix.migration.cma.commons.domain.transitions.Transition;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringSubstitutor;
import org.quartz.JobDataMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.core.io.FileSystemResource;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.FileSystemUtils;
import org.springframework.util.StreamUtils;

@Service
public class TransitionConfigService extends BasePluginService implements PluginService {

    private static final Logger LOGGER = LoggerFactory.getLogger(TransitionConfigService.class);
    /**
     * Starts with a slash because it is appended to a folder path by plain string concatenation,
     * e.g. "<conf>" + "/blueprint.json"; the HDP and CDP runs both pass this same blueprint path.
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
     * Each of the three tool property groups supplies the script folder, script file and log file
     * names for one tool; toolProperties also gives the data folder used as the working folder of
     * every command.
     */
    private final ApplicationProperties.HdpUpgradeToolProperties hdpUpgradeToolProperties;
    private final ApplicationProperties.ConfigDiffToolProperties configDiffToolProperties;
    private final ApplicationProperties.ToolProperties toolProperties;
    private final ApplicationProperties.AnsibleProperties ansibleProperties;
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
        // The CDP tool settings come from ToolService rather than from ApplicationProperties, so
        // they follow whatever ToolService exposes.
        this.toolProperties = toolService.getToolProperties();
        this.transitionConfigProcessRepository = configProcessRepository;
        this.applicationEventPublisher = applicationEventPublisher;
        this.context = context;
        this.ansibleProperties = applicationProperties.getAnsible();
    }

    /**
     * Returns every stored summary row of the transition, whether it came from upload or from
     * generation.
     */
    public List<TransitionConfig> getConfigSummaries(Long transitionId) {
        return transitionConfigRepository.findAllByTransitionId(transitionId);
    }

    /**
     * True when the transition has no IN_PROGRESS process row; createProcess writes such rows and
     * waitForProcess or cancelGeneration moves them on, so a tool that is still running keeps this
     * false.
     */
    public boolean isGenerationNotInProgress(Long transitionId) {
        return transitionConfigProcessRepository.findAllByTransitionIdAndStatus(transitionId,
                TransitionConfigProcessStatus.IN_PROGRESS).isEmpty();
    }

    @Transactional
    public TransitionConfig upload(Long transitionId, String json) {
        // An uploaded JSON fills only the CDP summary field; the HDP summary and diff fields stay
        // unset.
        TransitionConfig config = TransitionConfig.builder()
                .transitionId(transitionId)
                .cdpConfigSummaryJSON(json)
                .build();
        return transitionConfigRepository.saveAndFlush(config);
    }

    @Transactional
    public byte[] exportConfigFiles(Long transitionId) {
        // Throws ApiException when transitionId is not the transition currently held in the
        // Context.
        Transition transition = getTransitionFromContext(transitionId);
        StringSubstitutor pathVariableSubstitutor = toolService.getPathVariableSubstitutor(transition);
        String toolConfFolderPath = pathVariableSubstitutor.replace(toolService.getDataConfPath());
        // For transitionId 7 the archive is "<conf>/7_transition_configs.zip"; an older archive of
        // that name is overwritten, and its name does not end in .ini, so it never gets packed
        // into itself.
        Path zipOut = Path.of(toolConfFolderPath, transitionId + "_transition_configs.zip");
        zipConfIniFiles(toolConfFolderPath, zipOut.toString());
        try {
            // The whole archive is read into memory for the caller; the zip file itself stays in
            // the conf folder.
            return Files.readAllBytes(zipOut);
        } catch (IOException e) {
            LOGGER.error(ERROR_WHILE_READING_CONFIGS_ZIP, e);
            throw new ApiException(ERROR_WHILE_READING_CONFIGS_ZIP, e);
        }
    }

    @Transactional
    public void importConfigFiles(Long transitionId, String zipFilePath) {
        unzipConfigFile(zipFilePath, getToolConfFolderPath(transitionId));
        // The uploaded zip is removed only after unzipping succeeds; when unzipConfigFile throws
        // ApiException this line is never reached and the zip stays.
        FileSystemUtils.deleteRecursively(new File(zipFilePath));
    }

    /**
     * Runs without an enclosing transaction, so the process rows saved while the tools run are not
     * held back by an outer transaction and other requests can see them.
     */
    @Transactional(propagation = Propagation.NOT_SUPPORTED)
    public TransitionConfig generateConfigSummaries(Long transitionId) {
        try {
            Transition transition = getTransitionFromContext(transitionId); //use the transition from the context
            String hdpConfigSummaryJson = null;
            // The order matters: the diff step reads the HDP and CDP summary files written by the
            // two steps before it, and a failing step throws TransitionConfigGenerationException,
            // so later steps are skipped.
            hdpConfigSummaryJson = getNewHdpConfigSummaryJson(transition);
            String cdpConfigSummaryJson = getNewCdpConfigSummaryJson(transition);
            String configsSummariesDiffJson = getConfigsSummariesDiffJson(transition);

            TransitionConfig config = TransitionConfig.builder()
                    .transitionId(transitionId)
                    .hdpConfigSummaryJSON(hdpConfigSummaryJson)
                    .cdpConfigSummaryJSON(cdpConfigSummaryJson)
                    .configSummariesDiffJSON(configsSummariesDiffJson).build();

            // All three JSON strings go into one row, and the event carries its view so listeners
            // get the new summary without polling.
            transitionConfigRepository.saveAndFlush(config);
            applicationEventPublisher.publishEvent(SseEvent.builder()
                    .source(this)
                    .eventType(EventType.TRANSITION_CONFIG_GENERATION_EVENT)
                    .payload(TransitionConfigMapper.toTransitionConfigWrapperView(config)).build());
            return config;
        } catch (Exception e) {
            // The newest process row decides the outcome: CANCELED means cancelGeneration killed
            // the tool, so its non-zero exit is expected and is not reported as an error.
            TransitionConfigProcess lastProcess
                    = transitionConfigProcessRepository.findTopByTransitionIdOrderByTimestampDesc(transitionId);
            if (lastProcess != null && lastProcess.getStatus().equals(TransitionConfigProcessStatus.CANCELED)) {
                LOGGER.info("Config summary generation was canceled");
                // On a cancel the event only clears the in-progress flag, and control falls
                // through to return null.
                applicationEventPublisher.publishEvent(SseEvent.builder()
                        .source(this)
                        .eventType(EventType.TRANSITION_CONFIG_GENERATION_EVENT)
                        .payload(TransitionConfigWrapperView.builder().generationInProgress(false).build()).build());
            } else {
                LOGGER.error("An error occurred while publishing the current state!", e);
                applicationEventPublisher.publishEvent(SseEvent.builder()
                        .source(this)
                        .eventType(EventType.TRANSITION_CONFIG_GENERATION_EVENT)
                        .payload(TransitionConfigWrapperView.builder()
                                .generationInProgress(false)
                                .error(ERROR_DURING_SUMMARY_GENERATION).build()).build());
                // Any other failure, including a transition id that does not match the Context,
                // reaches clients as an error event and is then rethrown wrapped.
                throw new ApiException(e);
            }
        }
        // Reached only after a cancel.
        return null;
    }

    @Transactional
    public List<TransitionConfig> resetConfigSummaries(Long transitionId) {
        Transition transition = getTransitionFromContext(transitionId);
        // Tool conf data and stored rows are cleared before regenerating; when generation was
        // canceled it returns null, so no new summary is added here.
        toolService.resetConfData(transition);
        transitionConfigRepository.deleteAllByTransitionId(transitionId);
        TransitionConfig config = generateConfigSummaries(transitionId);
        if (config != null) {
            transitionConfigRepository.saveAndFlush(config);
        }

        return transitionConfigRepository.findAllByTransitionId(transitionId);
    }

    @Transactional
    public void delete(Long transitionId, Long transitionConfigId) {
        // Deleting an unknown id, or a config of another transition, is a no-op instead of an error.
        if (transitionConfigRepository.existsByIdAndTransitionId(transitionConfigId, transitionId)) {
            transitionConfigRepository.deleteById(transitionConfigId);
        }
    }

    @Transactional
    public void cancelGeneration(Long transitionId) throws IOException, InterruptedException {
        Transition transition = getTransitionFromContext(transitionId);
        List<TransitionConfigProcess> processesInProgress
                = transitionConfigProcessRepository.findAllByTransitionIdAndStatus(transition.getId(),
                TransitionConfigProcessStatus.IN_PROGRESS);
        if (!processesInProgress.isEmpty()) {
            for (TransitionConfigProcess configProcess : processesInProgress) {
                // The Process returned by killProcess is awaited before the row is marked, so
                // CANCELED is stored only after the kill step has ended.
                Process process = ProcessUtils.killProcess(configProcess.getPID());
                process.waitFor();
                // waitForProcess in the generating thread leaves a CANCELED status as it is, so
                // the catch in generateConfigSummaries can still see it.
                configProcess.setStatus(TransitionConfigProcessStatus.CANCELED);
                transitionConfigProcessRepository.saveAndFlush(configProcess);
            }
        }
    }

    @Transactional
    public String getToolConfFolderPath(Long transitionId) {
        Transition transition = getTransitionFromContext(transitionId);
        StringSubstitutor pathVariableSubstitutor = toolService.getPathVariableSubstitutor(transition);
        return pathVariableSubstitutor.replace(toolService.getDataConfPath());
    }

    /**
     * The Context holds a single current transition; a null one or a different id is rejected,
     * e.g. Context holding 5 and a request for 7 logs both and throws ApiException.
     */
    private Transition getTransitionFromContext(Long transitionId) {
        Transition transition = context.getTransitionContext().getTransition();
        if (transition != null && transition.getId().equals(transitionId)) {
            return transition;
        }

        LOGGER.error((ERROR_DURING_SUMMARY_GENERATION
                + " transitionId: %s and the transition %s in the context are not the same")
                .formatted(transitionId, transition));
        throw new ApiException(ERROR_DURING_SUMMARY_GENERATION);
    }

    private String getNewCdpConfigSummaryJson(Transition transition) {
        StringSubstitutor pathVariableSubstitutor = toolService.getPathVariableSubstitutor(transition);
        final Path toolConfDataPath = Path.of(pathVariableSubstitutor.
                replace(toolService.getDataConfPath()));
        final String userSettingsIniPath = pathVariableSubstitutor.replace(toolService.getUserSettingsPath());
        // The CDP run reads the user settings ini and the conf folder, and must leave
        // cdp_configs_summary.json in that folder for the read below and for the diff step.
        List<String> args = new ArrayList<>(Arrays.asList("--source-version",
                transition.getSourceVersion(),
                "--target-version",
                transition.getTargetVersion(),
                "--silent",
                "--skip-pre-upgrade",
                "--user-setting-file",
                userSettingsIniPath,
                "--config-path",
                toolConfDataPath.toString(),
                "--blueprint-file", toolConfDataPath + BP_JSON));
        try {
            String scriptPath = pathVariableSubstitutor.replace(
                    Path.of(toolProperties.getPath(), toolProperties.getScriptFile()).toString());
            Process process = createProcess(scriptPath,
                    args, transition, toolProperties.getData().getOutFile(), toolProperties.getData().getErrorFile());

            waitForProcess(process, transition);

            // A missing summary file raises an IOException here, which becomes
            // TransitionConfigGenerationException("CDP"); the bytes are decoded with the platform
            // default charset.
            return new String(Files.readAllBytes(Path.of(toolConfDataPath.toString(), "cdp_configs_summary.json")));
        } catch (IOException | InterruptedException | NoSuchFieldException | IllegalAccessException e) {
            LOGGER.error(ERROR_DURING_SUMMARY_GENERATION, e);
            throw new TransitionConfigGenerationException("CDP");
        }
    }

    private String getNewHdpConfigSummaryJson(Transition transition) {
        StringSubstitutor pathVariableSubstitutor = toolService.getPathVariableSubstitutor(transition);
        final Path toolConfDataPath = Path.of(pathVariableSubstitutor.replace(toolService.getDataConfPath()));

        // "--ssl" is added only when the protocol is exactly "https"; otherwise an empty string
        // holds its place and createProcess drops it, e.g. http on port 8080 yields
        // "--ambari-server <host> --port 8080 ...". The password is not an argument; createProcess
        // passes it through the environment.
        List<String> args = new ArrayList<>(Arrays.asList("--ambari-server", transition.getSourceServer().getHost(),
                transition.getSourceServer().getProtocol().equals("https") ? "--ssl" : "",
                "--port", String.valueOf(transition.getSourceServer().getPort()), "--cluster-name",
                transition.getSourceClusterId(), "--username", transition.getSourceServer().getUsername(),
                "--source-version", transition.getSourceVersion(),
                "--blueprint-file", toolConfDataPath + BP_JSON,
                "--data-dir", toolConfDataPath.toString(),
                "--refresh-data"));
        try {
            String scriptPath = pathVariableSubstitutor.replace(
                    Path.of(hdpUpgradeToolProperties.getPath(), hdpUpgradeToolProperties.getScriptFile()).toString());
            Process process = createProcess(scriptPath, args, transition,
                    hdpUpgradeToolProperties.getOutFile(), hdpUpgradeToolProperties.getErrorFile());

            waitForProcess(process, transition);

            // The HDP tool writes its summary into a subfolder named after the Ambari host, e.g.
            // "<conf>/<host>/hdp_configs_summary.json".
            return new String(Files.readAllBytes(Path.of(toolConfDataPath.toString(),
                    transition.getSourceServer().getHost(), "hdp_configs_summary.json")));
        } catch (IOException | InterruptedException | NoSuchFieldException | IllegalAccessException e) {
            LOGGER.error("An error occurred while getting the new HDP config summary!", e);
            throw new TransitionConfigGenerationException("HDP");
        }
    }

    private String getConfigsSummariesDiffJson(Transition transition) {
        StringSubstitutor pathVariableSubstitutor = toolService.getPathVariableSubstitutor(transition);
        final Path toolConfDataPath = Path.of(pathVariableSubstitutor.replace(toolService.getDataConfPath()));

        // The diff inputs are the exact two files read by the HDP and CDP steps, and its output
        // folder is the conf folder from which config_summaries_diff.json is read below.
        List<String> args = new ArrayList<>(Arrays.asList("--output-dir", toolConfDataPath.toString(),
                "--cdp-config-summary",
                Path.of(toolConfDataPath.toString(), "cdp_configs_summary.json").toString()));
        args.addAll(Arrays.asList("--hdp-config-summary", Path.of(toolConfDataPath.toString(),
                transition.getSourceServer().getHost(), "hdp_configs_summary.json").toString()));

        try {
            String scriptPath = pathVariableSubstitutor.replace(
                    Path.of(configDiffToolProperties.getPath(),
                            configDiffToolProperties.getScriptFile()).toString());
            Process process = createProcess(scriptPath,
                    args, transition, configDiffToolProperties.getOutFile(), configDiffToolProperties.getErrorFile());

            waitForProcess(process, transition);

            return new String(Files.readAllBytes(Path.of(toolConfDataPath.toString(),
                    "config_summaries_diff.json")));
        } catch (IOException | InterruptedException | NoSuchFieldException | IllegalAccessException e) {
            LOGGER.error("An error occurred during the generation of the config summaries diff: ", e);
            throw new TransitionConfigGenerationException("Diff");
        }
    }

    private void waitForProcess(Process process, Transition transition) throws IOException, InterruptedException, NoSuchFieldException, IllegalAccessException {
        // The PID is taken before waiting so the row saved by createProcess can be found by it
        // afterwards.
        Long pid = ProcessUtils.getPID(process);
        LOGGER.debug("Wait for process, pid = {}", pid);
        // A non-zero exit code, like a missing summary file afterwards, becomes a
        // TransitionConfigGenerationException in the caller.
        process.waitFor();
        LOGGER.debug("Process has terminated, pid = {}, exitCode={}", pid, process.exitValue());
        // Rows are matched by transition and PID, newest first, because a PID can recur across
        // runs.
        TransitionConfigProcess configProcess =
                transitionConfigProcessRepository.findTopByTransitionIdAndPIDOrderByTimestampDesc(
                        transition.getId(), pid);
        // A CANCELED row is left untouched so cancelGeneration's status survives the tool's exit.
        if (configProcess != null && !configProcess.getStatus().equals(TransitionConfigProcessStatus.CANCELED)) {
            configProcess.setStatus(TransitionConfigProcessStatus.FINISHED);
            transitionConfigProcessRepository.saveAndFlush(configProcess);
        }
        // The status update comes before this check, so a run that fails still leaves IN_PROGRESS
        // and no longer makes isGenerationNotInProgress report a running generation.
        if (process.exitValue() != 0) {
            throw new IOException("Process %d exited with code %d".formatted(pid, process.exitValue()));
        }
    }

    private Process createProcess(String scriptPath, List<String> args, Transition transition,
                                  String outputFile, String errorFile) throws IOException, NoSuchFieldException, IllegalAccessException {
        // The command has the shape cd '<data>' && <java home setup><script> '--arg' 'value' ...;
        // the script path is inserted as is, while each non-empty argument is single-quoted.
        StringSubstitutor pathVariableSubstitutor = toolService.getPathVariableSubstitutor(transition);
        // Run in the transition's tool data folder, so files a tool writes beside it
        // (kerberos_summary.json) stay out of the server's working folder.
        String command = "cd " + quoteShellArgument(pathVariableSubstitutor.replace(toolProperties.getData().getPath())) + " && "
                + ProcessUtils.createSetJavaHomeCommand() +
                scriptPath + " " + args.stream()
                .filter(StringUtils::isNotEmpty)
                .map(TransitionConfigService::quoteShellArgument)
                .collect(Collectors.joining(" "));
        // Standard output and error go to the named files under the transition log folder, built
        // from the Ansible transition data path plus its log subpath.
        String transitionLogDir = pathVariableSubstitutor.replace(Path.of(
                ansibleProperties.getTransitionData().getPath(), ansibleProperties.getTransitionData().getLog().getPath()));
        File out = new File(Path.of(transitionLogDir, outputFile).toString());
        File error = new File(Path.of(transitionLogDir, errorFile).toString());
        // The IN_PROGRESS row saved here is what lets cancelGeneration find the PID to kill and
        // isGenerationNotInProgress report a running generation. The tools read the Ambari password
        // from the environment, which other local users cannot list as they can a command line.
        Process process = ProcessUtils.createProcess(command, out, error, new HashMap<>(Map.of(
                "AM2CM_AMBARI_PASSWORD", StringUtils.defaultString(transition.getSourceServer().getPassword()))));
        // The row is saved right after the process starts so a cancel can find the PID while the
        // tool is still running.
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
     * Wraps the value in single quotes and turns each embedded quote into close, escaped quote,
     * reopen, e.g. it's becomes 'it'\''s', so the shell passes the value as one literal word.
     */
    private static String quoteShellArgument(String value) {
        return "'" + value.replace("'", "'\\''") + "'";
    }


    /**
     * Uses the same key as createTransitionConfigSummaryGenerationJob, transition id with a null
     * second part, so the CancelJob event targets the job started for this transition.
     */
    public void cancelTransitionConfigSummaryGenerationJob(Long transitionId) {
        applicationEventPublisher.publishEvent(CancelJob.builder()
                .source(this)
                .jobKey(SchedulerUtils.createCommandExecutorJobKey(transitionId, null))
                .build());
    }

    public void createTransitionConfigSummaryGenerationJob(Long transitionId) {
        // The transition id travels in the job data map for TransitionConfigGenerationExecutorJob;
        // the StartJob event's listener does the scheduling.
        var dataMap = new JobDataMap();
        dataMap.put("transitionId", transitionId);

        JobDescriptor jobDescriptor = JobDescriptor.builder()
                .commandExecutorJobKey(SchedulerUtils.createCommandExecutorJobKey(transitionId, null))
                .jobDataMap(dataMap)
                .jobClass(TransitionConfigGenerationExecutorJob.class)
                .build();

        applicationEventPublisher.publishEvent(StartJob.builder().jobDescriptor(jobDescriptor).source(this).build());

    }

    private static void zipConfIniFiles(String confFolderPath, String outputZip) {
        List<String> iniFiles = new ArrayList<>();
        File confFolder = new File(confFolderPath);
        // listFiles returns null when the folder is missing or unreadable; then no entries are
        // collected and an empty zip is still written.
        if (confFolder != null && confFolder.listFiles() != null) {
            for (final File fileEntry : confFolder.listFiles()) {
                // Only .ini files directly in the conf folder are packed; subfolders and other
                // files are skipped.
                if (!fileEntry.isDirectory() && fileEntry.getName().endsWith(".ini")) {
                    iniFiles.add(fileEntry.getPath());
                }
            }
        }
        try (FileOutputStream fos = new FileOutputStream(outputZip); ZipOutputStream zipOutputStream = new ZipOutputStream(fos)) {

            for (String fileName : iniFiles) {
                FileSystemResource fileSystemResource = new FileSystemResource(fileName);
                // The entry name is the bare file name, so the archive is flat, e.g.
                // "<conf>/user.ini" becomes entry "user.ini".
                ZipEntry zipEntry = new ZipEntry(fileSystemResource.getFilename());
                zipEntry.setSize(fileSystemResource.contentLength());
                zipEntry.setTime(System.currentTimeMillis());

                zipOutputStream.putNextEntry(zipEntry);
                try (InputStream in = fileSystemResource.getInputStream()) {
                    StreamUtils.copy(in, zipOutputStream);
                }
                zipOutputStream.closeEntry();
            }
            // Writes the archive's central directory before the streams close.
            zipOutputStream.finish();
        } catch (IOException e) {
            LOGGER.error(ERROR_DURING_EXPORT_CONFIGURATION, e);
            throw new ApiException(ERROR_DURING_EXPORT_CONFIGURATION, e);
        }
    }

    private static void unzipConfigFile(String zipFilePath,
                                        String conFolderPath) {
        // Two readers open the same file: the ZipInputStream walks entries in stream order for
        // their names, and the ZipFile supplies each entry's content.
        try (ZipInputStream zis
                     = new ZipInputStream(new FileInputStream(zipFilePath));
             ZipFile zipFile = new ZipFile(zipFilePath)) {
            ZipEntry zipEntry = zis.getNextEntry();
            // The trailing separator keeps the prefix check from accepting a sibling folder, e.g.
            // "conf2" when the target is "conf".
            String targetDirPath = new File(conFolderPath).getCanonicalPath() + File.separator;

            while (zipEntry != null) {
                // An entry such as "../x.ini" resolves outside the target and aborts the whole
                // import; entries already written before it stay on disk.
                File newFile = new File(conFolderPath, zipEntry.getName());
                // reject entries that would be written outside the target folder
                if (!newFile.getCanonicalPath().startsWith(targetDirPath)) {
                    throw new IOException("Entry is outside of the target dir: " + zipEntry.getName());
                }
                if (zipEntry.isDirectory()) {
                    if (!newFile.isDirectory() && !newFile.mkdirs()) {
                        throw new IOException("Failed to create directory " + newFile);
                    }
                } else {
                    File parent = newFile.getParentFile();
                    if (!parent.isDirectory() && !parent.mkdirs()) {
                        throw new IOException("Failed to create directory " + parent);
                    }
                    // An existing file with the same name is overwritten.
                    try (FileOutputStream fos = new FileOutputStream(newFile)) {
                        IOUtils.copy(zipFile.getInputStream(zipEntry), fos);
                    }
                }
                zipEntry = zis.getNextEntry();
            }
        } catch (IOException e) {
            // Any read, write or path failure reaches the caller as ApiException, and files
            // extracted before it remain.
            LOGGER.error(ERROR_DURING_CONFIGS_IMPORT, e);
            throw new ApiException(ERROR_DURING_CONFIGS_IMPORT, e);
        }
    }
}
