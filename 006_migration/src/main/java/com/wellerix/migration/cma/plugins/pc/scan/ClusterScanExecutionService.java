package com.wellerix.migration.cma.plugins.pc.scan;

import com.wellerix.migration.am2cm.server.transitions.TransitionService;
import com.wellerix.migration.cma.commons.context.Context;
import com.wellerix.migration.cma.commons.domain.sources.SourceClusterPK;
import com.wellerix.migration.cma.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.commons.exceptions.ApiException;
import com.wellerix.migration.cma.commons.quartz.CancelJob;
import com.wellerix.migration.cma.commons.quartz.JobDescriptor;
import com.wellerix.migration.cma.commons.quartz.StartJob;
import com.wellerix.migration.cma.commons.transitions.commands.CommandExecutionService;
import com.wellerix.migration.cma.commons.utils.SchedulerUtils;
import com.wellerix.migration.cma.plugins.pc.PCProperties;

import java.io.File;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringSubstitutor;
import org.quartz.Job;
import org.quartz.JobDataMap;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * This service stores cluster scan runs, starts and cancels their Quartz jobs, and dispatches
 * their results to importers.
 */
@Service
public class ClusterScanExecutionService implements CommandExecutionService<ClusterScanExecution> {
    private final Context context;
    private final ClusterScanExecutionRepository clusterScanExecutionRepository;
    private final ApplicationEventPublisher applicationEventPublisher;
    private final PCProperties.ClusterScannerProperties clusterScanner;
    private final ApplicationContext  applicationContext;
    private final TransitionService transitionService;

    /**
     * This value is passed to each job as am2cmRootDir, so it is the root used to resolve the
     * command's path variables.
     */
    @Value("${AM2CM_ROOT}")
    private String am2cmRootDir;

    public ClusterScanExecutionService(Context context,
                                       ClusterScanExecutionRepository clusterScanExecutionRepository,
                                       ApplicationEventPublisher applicationEventPublisher,
                                       PCProperties pcProperties,
                                       ApplicationContext applicationContext,
                                       TransitionService transitionService) {
        this.context = context;
        this.clusterScanExecutionRepository = clusterScanExecutionRepository;
        this.applicationEventPublisher = applicationEventPublisher;
        this.clusterScanner = pcProperties.getClusterScanner();
        this.applicationContext = applicationContext;
        this.transitionService = transitionService;
    }

    /**
     * Start cluster scan.
     *
     * It saves a starting point into the ClusterScanExecution table then starts a ClusterScanCommandExecutorJob
     * Quartz Job for executing the cluster-scanner-runner.sh script asynchronously.
     *
     * @param scanType        the cluster scan type: data-scan, hdfs-data-scan, hive-data-scan, workload-scan,
     *                        hive-workload-scan or hive-sre-scan
     * @return the ClusterScanExecution
     */
    @Transactional
    public ClusterScanExecution startClusterScan(String scanType) {
        // The transition comes from the current context, so the caller must have one set. The row
        // is flushed before the job is scheduled so that its generated id can go into the job
        // data.
        Transition transition = context.getTransitionContext().getTransition();

        // save the ClusterScanExecution initial record
        ClusterScanExecution clusterScanExecution = createInitialClusterScanExecution(transition, scanType, null);

        // start the ClusterScanCommandExecutorJob Quartz Job
        startClusterScanJob(clusterScanExecution);

        // The scan runs asynchronously, so command, pid and exit code are still empty on the
        // returned row.
        return clusterScanExecution;
    }

    /**
     * This creates only the initial row for a step of the given transition and starts no job.
     */
    @Transactional
    public ClusterScanExecution createInitialClusterScanExecution(Long transitionId, Long transitionStepId,
                                                                  String scanType) {
        Transition transition = transitionService.getTransition(transitionId);
        return createInitialClusterScanExecution(transition, scanType, transitionStepId);
    }

    private ClusterScanExecution createInitialClusterScanExecution(Transition transition, String scanType,
                                                                   Long transitionStepId) {
        SourceClusterPK sourceClusterPK = SourceClusterPK.builder()
                .sourceServerId(transition.getSourceServerId())
                .clusterId(transition.getSourceClusterId()).build();
        long runId = clusterScanExecutionRepository.countByTransitionId(transition.getId());

        // replace the ${runId} in the cluster scanner path
        StringSubstitutor substitutor = new StringSubstitutor(Map.of("runId", String.valueOf(runId)));

        // saveAndFlush writes the row immediately so that getId() is available to
        // startClusterScanJob.
        return clusterScanExecutionRepository.saveAndFlush(ClusterScanExecution.builder()
                .sourceClusterId(sourceClusterPK)
                .startDate(LocalDate.now())
                .transitionId(transition.getId())
                .transitionStepId(transitionStepId)
                .scanType(scanType)
                .clusterScanDir(substitutor.replace(clusterScanner.getPath()))
                .runId(runId)
                .build());
    }

    private void startClusterScanJob(ClusterScanExecution clusterScanExecution) {
        Transition transition = context.getTransitionContext().getTransition();
        JobDataMap dataMap = new JobDataMap();
        // These keys must match the setter names on ClusterScanCommandExecutorJob.
        dataMap.put("transitionId", transition.getId());
        dataMap.put("am2cmRootDir", am2cmRootDir);
        dataMap.put("clusterScanExecutionId", clusterScanExecution.getId());
        dataMap.put("scanType", clusterScanExecution.getScanType());

        // The job key is built from the transition id and scan type, exactly as in
        // cancelClusterScan, so that a cancel can find the job.
        JobDescriptor jobDescriptor = JobDescriptor.builder()
                .commandExecutorJobKey(
                        SchedulerUtils.createClusterScanCommandExecutorJobKey(transition.getId(),
                                clusterScanExecution.getScanType()))
                .jobDataMap(dataMap)
                .jobClass(ClusterScanCommandExecutorJob.class)
                .build();
        applicationEventPublisher.publishEvent(
                StartJob.builder().
                jobDescriptor(jobDescriptor).
                source(this).
                build());
    }

    /**
     * Cancel a running Cluster Scan
     *
     * @param transitionId      the transition ID
     * @param scanType          the cluster scan type: data-scan, hdfs-data-scan, hive-data-scan, workload-scan,
     *                          hive-workload-scan or hive-sre-scan
     */
    public void cancelClusterScan(Long transitionId, String scanType) {
        // This only publishes the cancel event. The row and its exit code are not touched here.
        applicationEventPublisher.publishEvent(CancelJob.builder().source(this)
                .jobKey(SchedulerUtils.createClusterScanCommandExecutorJobKey(transitionId, scanType))
                .build());
    }

    @Transactional(readOnly = true)
    public boolean isFirstRun(Long transitionId, Long transitionStepId) {
        // This returns true when the step has no stored scan row yet.
        return clusterScanExecutionRepository.findByTransitionIdAndTransitionStepId(transitionId,
                transitionStepId).isEmpty();
    }

    @Transactional(readOnly = true)
    public ClusterScanExecution getClusterScanExecution(Long transitionId, Long transitionStepId) {
        return clusterScanExecutionRepository.findByTransitionIdAndTransitionStepId(transitionId,
                transitionStepId).orElseThrow(() -> new ClusterScanExecutionNotFoundException(transitionId,
                transitionStepId));
    }

    @Transactional(readOnly = true)
    public ClusterScanExecution getClusterScanExecution(Long clusterScanExecutionId) {
        return clusterScanExecutionRepository.findById(clusterScanExecutionId)
                .orElseThrow(() -> new ClusterScanExecutionNotFoundException(clusterScanExecutionId));
    }

    /**
     * Updates the ClusterScanExecution record with the given clusterScanExecutionId.
     * It is called by the ClusterScanCommandExecutor at start.
     *
     * @param clusterScanExecutionId the cluster scan Execution ID.
     * @param command                the command
     * @param pid                    the process ID of the running process
     * @param outputFile             the output file
     * @param errorFile              the error file
     * @return the updated cluster scan execution entry
     */
    @Transactional
    public ClusterScanExecution updateClusterScanExecution(Long clusterScanExecutionId,
                                                           String command,
                                                           Long pid,
                                                           File outputFile,
                                                           File errorFile) {
        // The entity is managed inside this transaction, so the setter changes are written at
        // commit without an explicit save.
        ClusterScanExecution clusterScanExecution = getClusterScanExecution(clusterScanExecutionId);
        clusterScanExecution.setCommand(command);
        clusterScanExecution.setPid(pid);
        // outputFile and errorFile must not be null.
        clusterScanExecution.setOutputFile(outputFile.getAbsolutePath());
        clusterScanExecution.setErrorFile(errorFile.getAbsolutePath());
        return clusterScanExecution;
    }

    /**
     * Appends the given values to the output and error content fields.
     *
     * @param id             the ClusterScanExecution ID
     * @param outputContent the output content
     * @param errorContent the error content
     * @return the updated cluster scan execution entry
     */
    @Override
    @Transactional
    public ClusterScanExecution appendLogContents(Long id, String outputContent, String errorContent) {
        ClusterScanExecution clusterScanExecution = getClusterScanExecution(id);
        // defaultString turns null into "", so the first append stores only the new text. For
        // example, null plus "abc" gives "abc", not "nullabc".
        clusterScanExecution.setOutputContent(StringUtils.defaultString(clusterScanExecution.getOutputContent()) +
                StringUtils.defaultString(outputContent));
        clusterScanExecution.setErrorContent(StringUtils.defaultString(clusterScanExecution.getErrorContent()) +
                StringUtils.defaultString(errorContent));
        return clusterScanExecution;
    }

    /**
     * Stores the exit code value for the given command execution instance.
     *
     * @param id       the ClusterScanExecution ID
     * @param exitCode the exit code value
     * @return the updated cluster scan execution entry
     */
    @Override
    @Transactional
    public ClusterScanExecution updateExitCode(Long id, int exitCode) {
        ClusterScanExecution clusterScanExecution = getClusterScanExecution(id);
        clusterScanExecution.setExitCode(exitCode);
        return clusterScanExecution;
    }

    /**
     * Method called by the ClusterScanCommandExecutor to import the cluster scan result from the result file.
     *
     * @param clusterScanExecutionId the ClusterScanExecution ID
     */
    @Transactional
    public void performClusterScanResultImport(Long clusterScanExecutionId) {
        // The executor calls this only after a zero exit code.
        ClusterScanExecution clusterScanExecution = getClusterScanExecution(clusterScanExecutionId);
        performClusterScanResultImport(clusterScanExecution);
    }

    /**
     * Imports the cluster scan result of the given transition step.
     *
     * @param transitionId          the transition ID
     * @param transitionStepId      the transition step ID
     */
    @Transactional
    public void performClusterScanResultImport(Long transitionId, Long transitionStepId) {
        ClusterScanExecution clusterScanExecution = getClusterScanExecution(transitionId, transitionStepId);
        performClusterScanResultImport(clusterScanExecution);
    }

    @Transactional
    public void performClusterScanResultImport(ClusterScanExecution clusterScanExecution) {
        // The whole importer list is resolved before anything runs, so an unsupported scan type
        // throws before any import.
        List<Class<? extends ClusterScanResultImporter>> clusterScanResultImporters =
                getClusterScanResultImporters(clusterScanExecution.getScanType());
        // Importers run in list order, and each one is fetched from the application context.
        for (Class<? extends ClusterScanResultImporter> clusterScanResultImporterClazz : clusterScanResultImporters) {
            ClusterScanResultImporter clusterScanResultImporter=
                    applicationContext.getBean(clusterScanResultImporterClazz);
            clusterScanResultImporter.importResult(clusterScanExecution);
        }
    }

    private List<Class<? extends ClusterScanResultImporter>> getClusterScanResultImporters(String clusterScanType) {
        // A null scan type throws NullPointerException in this switch instead of reaching the
        // default branch.
        return switch (clusterScanType) {
            // "data-scan" runs the HDFS, Hive and Hive SRE importers. "hive-data-scan" runs all of
            // these except HDFS.
            case "data-scan" -> List.of(HdfsDataScanResultImporter.class, HiveDataScanResultImporter.class,
                    HiveSreScanResultImporter.class);
            case "hdfs-data-scan" -> List.of(HdfsDataScanResultImporter.class);
            case "hive-data-scan" -> List.of(HiveDataScanResultImporter.class, HiveSreScanResultImporter.class);
            case "hive-sre-scan" -> List.of(HiveSreScanResultImporter.class);
            // Both workload scan types share the same parser importer.
            case "workload-scan", "hive-workload-scan" -> List.of(HiveParserResultImporter.class);
            default -> throw new ApiException(String.format("ClusterTypeScan '%s' is unsupported!!", clusterScanType));
        };
    }
}
