/*
 * Runs one Quartz job that walks an HDFS directory tree breadth-first, starting from a batch of
 * scanner tasks. For each task it lists the folder, maps the entries to locations, saves them, and
 * queues a child task for every saved directory. The task queue is shared by execute and
 * pollTheTaskQueue. When the queue grows past a split threshold, half of it is handed to the
 * scanner service as a new job, and whatever is left when the item budget runs out is handed off
 * the same way. interrupt raises an abort flag that is checked between steps and wakes the worker
 * thread; the outcome is reported through the cluster command executor.
 */
package com.wellerix.migration.cma.master.core.scanner.hdfs.processor;

import com.wellerix.migration.cma.master.commons.ApplicationProperties;
import com.wellerix.migration.cma.master.commons.context.SourceContextManager;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;
import com.wellerix.migration.cma.master.commons.domain.commands.ClusterCommandExecutionState;
import com.wellerix.migration.cma.master.commons.domain.scan.data.HdfsLocation;
import com.wellerix.migration.cma.master.commons.sources.scan.data.FSScanningModeType;
import com.wellerix.migration.cma.master.commons.sources.scan.data.hdfs.HdfsLocationProvider;
import com.wellerix.migration.cma.master.commons.sources.scan.data.hdfs.HdfsScanFolderResult;
import com.wellerix.migration.cma.master.core.commands.executions.ClusterCommandExecutorJob;
import com.wellerix.migration.cma.master.core.scanner.HadoopUtils;
import com.wellerix.migration.cma.master.core.scanner.hdfs.HdfsScannerService;
import com.wellerix.migration.cma.master.core.scanner.hdfs.domain.HdfsScannerMapper;
import com.wellerix.migration.cma.master.core.scanner.hdfs.domain.HdfsScannerTask;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Queue;

import lombok.Setter;

import org.apache.hadoop.fs.FileStatus;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.security.AccessControlException;
import org.quartz.InterruptableJob;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;

/**
 * Quartz job whose tasks are injected through the setter before execute runs; interrupt may be
 * called from another thread while execute is running.
 */
public class HdfsScannerExecutorJob extends ClusterCommandExecutorJob implements InterruptableJob {

    private static final Logger LOGGER = LoggerFactory.getLogger(HdfsScannerExecutorJob.class);

    /**
     * The first task in this list supplies the parent job key, the cluster used for the source
     * context, and the start path named in the final report.
     */
    @Setter
    private List<HdfsScannerTask> hdfsScannerTasks;

    @Autowired
    private HdfsLocationProvider hdfsLocationProvider;

    @Autowired
    private HdfsScannerService hdfsScannerService;

    @Autowired
    ApplicationProperties applicationProperties;

    @Autowired
    private SourceContextManager sourceContextManager;

    /**
     * Volatile, so a flag set by interrupt on another thread is seen by the scan loop and by the
     * listing lambda.
     */
    private volatile boolean isAborted = false;

    /**
     * Short job label set at the start of execute and used as a prefix in every log line and
     * status message.
     */
    private String fireId;

    /**
     * Thread running execute(), so that interrupt() can wake it from another thread.
     */
    private volatile Thread workerThread;

    /**
     * ArrayDeque is not thread-safe; only execute and pollTheTaskQueue touch it, both on the
     * worker thread. FIFO order makes the walk breadth-first.
     */
    private final Queue<HdfsScannerTask> taskQueue = new ArrayDeque<>();

    @Override
    @Transactional
    public void execute(JobExecutionContext context) throws JobExecutionException {

        // A null or empty batch returns at once, with no status update and nothing published.
        if (hdfsScannerTasks == null || hdfsScannerTasks.isEmpty()) return;

        workerThread = Thread.currentThread();
        long jobStartTime = System.currentTimeMillis();

        // Keeps at most the last four characters of the fire instance id, e.g. "ABC123456" becomes
        // "job3456" and "xy" becomes "jobxy".
        fireId = "job" + (context.getFireInstanceId().length() <= 4
                ? context.getFireInstanceId()
                : context.getFireInstanceId().substring(context.getFireInstanceId().length() - 4));

        if (LOGGER.isTraceEnabled())
            LOGGER.trace("%s: Start job%n".formatted(fireId));

        HdfsScannerTask firstHdfsScannerTask = hdfsScannerTasks.get(0);
        String parentJobKeyName = firstHdfsScannerTask.getParentJobKeyName();
        // Both limits fall back when the property is unset: 100 queued tasks before a split, and
        // 10,000 listed items per job.
        int splitThreshold = Optional.ofNullable(
                applicationProperties.getStorageCommandExecution().getMaxItemsForSplit()).orElse(100);
        int maxItemThreshold = Optional.ofNullable(
                applicationProperties.getStorageCommandExecution().getMaxItemsPerJob()).orElse(10_000);

        taskQueue.addAll(hdfsScannerTasks);

        long itemCounter = 0L;

        try {
            // The source context comes from the first task's cluster only and is set before any
            // listing.
            sourceContextManager.updateSourceContext(ManagedClusterPK.builder()
                    .serverId(firstHdfsScannerTask.getClusterId().getServerId())
                    .clusterId(firstHdfsScannerTask.getClusterId().getClusterId())
                    .build());

            // The loop stops when the queue is empty or the counter reaches the limit. The limit
            // is checked only after a whole folder, so the count can overshoot, e.g. 9,990 plus a
            // 500-entry folder gives 10,490.
            do {
                long loopStartTime = System.currentTimeMillis();
                // Never null here, because the batch is non-empty on the first pass, a split
                // always leaves half the queue behind, and the loop condition checks that the
                // queue is non-empty.
                HdfsScannerTask currentScannerTask = taskQueue.poll();
                // Null means the listing was aborted or failed with an I/O error; the folder is
                // then skipped, but the split check below still runs.
                List<FileStatus> files = getHdfsFileStatuses(currentScannerTask);

                // Checked after each stage so an interrupt stops before saving or enqueuing;
                // breaking out also skips publishing the leftovers and the completion report.
                if (isAborted) break;

                if (files != null) {
                    HdfsScanFolderResult hdfsScanFolderResult = convertFileStatusToResults(files, currentScannerTask);

                    if (isAborted) break;

                    List<HdfsLocation> savedHdfsLocation = saveHdfsLocations(hdfsScanFolderResult, currentScannerTask);

                    if (isAborted) break;

                    // Counts the listed entries after scan-mode filtering but before
                    // foldersToFilterOut, so a folder listing 50 entries adds 50 even if some are
                    // filtered out later.
                    itemCounter += files.size();
                    // Only saved locations whose permission string starts with "d" get a child
                    // task; a null result from createChildScannerConfig is dropped.
                    taskQueue.addAll(savedHdfsLocation.stream()
                            .filter(location -> location.getPermission().startsWith("d"))
                            .map(currentScannerTask::createChildScannerConfig)
                            .filter(Objects::nonNull)
                            .toList());

                    if (LOGGER.isTraceEnabled()) {
                        String executionTime =
                                "%.2f sec".formatted((System.currentTimeMillis() - loopStartTime) / 1000.0);
                        LOGGER.trace("%s: End scanning of '%s': found %d files in %s%n".formatted(
                                fireId,
                                currentScannerTask.getPath(),
                                savedHdfsLocation.size(),
                                executionTime
                        ));
                    }
                }

                // Example: threshold 100 and 150 queued tasks; the first 75 are polled and
                // published as a new job under the same parent key and execution key, and 75 stay
                // here.
                if (taskQueue.size() > splitThreshold) {
                    hdfsScannerService.publishHdfsScanJob(
                            pollTheTaskQueue(taskQueue.size() / 2), parentJobKeyName, clusterCommandExecutionKey);
                }
            } while (!taskQueue.isEmpty() && itemCounter < maxItemThreshold);

            // Leftover tasks, after the item budget ran out, go out as a single job;
            // Integer.MAX_VALUE drains the whole queue.
            if (!isAborted && !taskQueue.isEmpty()) {
                hdfsScannerService.publishHdfsScanJob(
                        pollTheTaskQueue(Integer.MAX_VALUE), parentJobKeyName, clusterCommandExecutionKey);
            }

            // Completion is reported only when not aborted; on an abort, interrupt has already
            // reported the cancellation.
            if (!isAborted) {
                String executionTime =
                        "%.2f sec".formatted((System.currentTimeMillis() - jobStartTime) / 1000.0);
                getClusterCommandExecutor().updateClusterCommand(
                        "%s: Job starting from '%s' found %d items in %s %n"
                                .formatted(fireId,
                                        HadoopUtils.shortenString(firstHdfsScannerTask.getPath()),
                                        itemCounter,
                                        executionTime
                                ),
                        ClusterCommandExecutionState.SUB_COMMAND_COMPLETED);
            }
        } catch (InterruptedException e) {
            // Marks the sub-command cancelled and restores the thread's interrupt flag so the
            // caller can still see it.
            getClusterCommandExecutor().updateClusterCommand("%s: Aborted to scan: %s%n".formatted(fireId, e.getMessage()),
                    ClusterCommandExecutionState.SUB_COMMAND_CANCELED);
            Thread.currentThread().interrupt();
        } catch (Exception e) {
            // Any other failure marks the sub-command failed and is rethrown wrapped for Quartz.
            getClusterCommandExecutor().updateClusterCommand("%s: Failed to scan: %s%n".formatted(fireId, e.getMessage()),
                    ClusterCommandExecutionState.SUB_COMMAND_FAILED);
            throw new JobExecutionException("Failed to scan: '%s'!".formatted(context.getFireInstanceId()), e);
        }
    }

    /**
     * Removes up to numberOfTasks tasks from the head of the queue, fewer if it runs out; 0 yields
     * an empty list.
     */
    private List<HdfsScannerTask> pollTheTaskQueue(int numberOfTasks) {
        List<HdfsScannerTask> passingHdfsScannerTasks = new ArrayList<>();

        for (int i = 0; i < numberOfTasks && !taskQueue.isEmpty(); i++)
            passingHdfsScannerTasks.add(taskQueue.poll());

        return passingHdfsScannerTasks;
    }

    /**
     * Lists the task's folder under loginAndDoAs with the task's auth config and returns its
     * immediate children. The result is null when the listing is aborted or fails with an I/O
     * error, and an empty list when access is denied.
     */
    private List<FileStatus> getHdfsFileStatuses(HdfsScannerTask task)
            throws IOException, InterruptedException {
        return hdfsScannerService.loginAndDoAs(task.getHadoopAuthConfig(), () -> {
            FileSystem hadoopFS = FileSystem.get(
                    hdfsScannerService.getHadoopConfigInstance(task.getHadoopAuthConfig()));
            List<FileStatus> hdfsFiles = new ArrayList<>();

            try {
                // listStatus returns only direct children; deeper levels are reached through child
                // tasks queued by execute.
                FileStatus[] fileStatusList = hadoopFS.listStatus(new Path(task.getPath()));

                for (FileStatus fileStat : fileStatusList) {
                    collectByScanType(task.getFsScanningModeType(), hdfsFiles, fileStat);

                    // An abort in mid-listing discards the entries collected so far.
                    if (isAborted) return null;
                }
            } catch (AccessControlException e) {
                // Access denial is reported as a warning with the state left IN_PROGRESS. Control
                // then falls through to return the still-empty list, so the folder counts as
                // scanned with zero items.
                LOGGER.debug("Warning, user has no permission to read the folder: %s".formatted(task.getPath()), e);
                getClusterCommandExecutor().updateClusterCommand(
                        "%s: Warning, '%s' user has no permission to read the folder: %s%n".formatted(
                                fireId,
                                task.getHadoopAuthConfig().getHadoopPrincipalName(),
                                task.getPath()
                        ),
                        ClusterCommandExecutionState.IN_PROGRESS);
            } catch (IOException e) {
                // An I/O error whose message contains SaslException marks the sub-command
                // cancelled; any other I/O error is reported as in progress. Both return null, so
                // execute moves on to the next task.
                if (e.getMessage() != null && e.getMessage().contains("javax.security.sasl.SaslException")) {
                    LOGGER.error("Can scan only one source at a time", e);
                    getClusterCommandExecutor().updateClusterCommand(
                            "%s: Can scan only one source at a time: %s%n".formatted(fireId, e.getMessage()),
                            ClusterCommandExecutionState.SUB_COMMAND_CANCELED);
                } else {
                    getClusterCommandExecutor().updateClusterCommand(
                            "%s: Hdfs has changed during the scan: %s%n".formatted(fireId, e.getMessage()),
                            ClusterCommandExecutionState.IN_PROGRESS);
                }

                return null;
            }

            LOGGER.debug("Scan on {} found {} files.", task.getPath(), hdfsFiles.size());
            return hdfsFiles;
        });
    }

    /**
     * Maps the listed statuses to locations under the task's parent location, dropping any whose
     * path exactly matches an entry in foldersToFilterOut; a null filter list keeps everything.
     */
    private HdfsScanFolderResult convertFileStatusToResults(List<FileStatus> files, HdfsScannerTask task) {
        return HdfsScanFolderResult.builder()
                .clusterId(task.getClusterId())
                .parentPath(task.getPath())
                .scannedHdfsLocations(HdfsScannerMapper.toHdfsLocations(
                                files,
                                task.getClusterId(),
                                task.getParentHdfsLocationId())
                        .stream()
                        .filter(location -> task.getFoldersToFilterOut() == null
                                || !task.getFoldersToFilterOut().contains(location.getPath()))
                        .toList())
                .kerberosPrincipal(task.getHadoopAuthConfig().getHadoopPrincipalName())
                .fsScanningModeType(task.getFsScanningModeType())
                .build();
    }

    /**
     * Saves the folder result with the flag set to true; the timing is logged in finally, so it is
     * recorded even when the save throws and the exception propagates.
     */
    private List<HdfsLocation> saveHdfsLocations(HdfsScanFolderResult hdfsScanFolderResult, HdfsScannerTask task) {
        List<HdfsLocation> savedHdfsLocation;
        long saveStartTime = System.currentTimeMillis();
        try {
            savedHdfsLocation = hdfsLocationProvider.saveHdfsLocations(hdfsScanFolderResult, true);
        } finally {
            if (LOGGER.isTraceEnabled()) {
                long saveStopTime = System.currentTimeMillis();
                String saveExecutionTime = "%.2f sec".formatted((saveStopTime - saveStartTime) / 1000.0);
                LOGGER.trace("%s: End saving of '%s': found %d files in %s%n".formatted(
                        fireId,
                        task.getPath(),
                        hdfsScanFolderResult.scannedHdfsLocations().size(),
                        saveExecutionTime
                ));
            }
        }
        return savedHdfsLocation;
    }

    /**
     * FOLDER_ONLY keeps directories only, ALL keeps every entry, and any other mode throws
     * IllegalArgumentException from inside the listing.
     */
    private void collectByScanType(FSScanningModeType fsScanningModeType, List<FileStatus> files, FileStatus fileStat) {
        switch (fsScanningModeType) {
            case FOLDER_ONLY -> {
                if (fileStat.isDirectory())
                    files.add(fileStat);
            }
            case ALL -> {
                files.add(fileStat);
            }
            default -> {
                throw new IllegalArgumentException("Unknown scan type: " + fsScanningModeType);
            }
        }
    }

    @Override
    public void interrupt() {
        // The flag is set before the status update and the thread wake-up, so the loop sees the
        // abort once it resumes.
        isAborted = true;
        getClusterCommandExecutor().updateClusterCommand("%s: Scanning aborted!%n".formatted(fireId),
                ClusterCommandExecutionState.SUB_COMMAND_CANCELED);
        // The volatile field is read once into a local so the null check and the interrupt act on
        // the same thread reference.
        Thread worker = workerThread;
        if (worker != null)
            worker.interrupt();
    }
}
