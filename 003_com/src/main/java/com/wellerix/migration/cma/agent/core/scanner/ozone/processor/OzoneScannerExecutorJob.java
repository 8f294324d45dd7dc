/*
 * Quartz job that walks one Ozone bucket breadth-first from a batch of folder tasks, persists what
 * each listing finds and hands surplus work to newly published jobs. execute seeds the shared
 * taskQueue, sets the source context and, inside the callback given to loginAndDoAs, opens a
 * client, resolves the bucket and calls scanOzoneBucket. That loop takes the head task, lists it
 * with scanOzoneLocations, stores the result through saveOzoneLocations and queues a child task
 * for each saved location whose permission starts with "d". interrupt sets the volatile isAborted
 * flag, which the loop checks after each listing, page and save.
 */
package com.wellerix.migration.cma.agent.core.scanner.ozone.processor;

import com.wellerix.migration.cma.agent.core.scanner.ozone.OzoneScannerService;
import com.wellerix.migration.cma.agent.core.scanner.ozone.domain.OzoneScannerMapper;
import com.wellerix.migration.cma.agent.core.scanner.ozone.domain.OzoneScannerTask;
import com.wellerix.migration.cma.master.commons.ApplicationProperties;
import com.wellerix.migration.cma.master.commons.context.SourceContextManager;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;
import com.wellerix.migration.cma.master.commons.domain.commands.ClusterCommandExecutionState;
import com.wellerix.migration.cma.master.commons.domain.scan.data.OzoneLocation;
import com.wellerix.migration.cma.master.commons.sources.scan.data.FSScanningModeType;
import com.wellerix.migration.cma.master.commons.sources.scan.data.ozone.OzoneScanFolderResult;
import com.wellerix.migration.cma.master.commons.sources.scan.data.ozone.location.OzoneLocationProvider;
import com.wellerix.migration.cma.master.core.commands.executions.ClusterCommandExecutorJob;
import com.wellerix.migration.cma.master.core.scanner.HadoopUtils;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Queue;

import lombok.Setter;
import lombok.extern.slf4j.Slf4j;

import org.apache.hadoop.ozone.client.OzoneBucket;
import org.apache.hadoop.ozone.client.OzoneClient;
import org.apache.hadoop.ozone.client.OzoneClientFactory;
import org.apache.hadoop.ozone.client.OzoneKey;
import org.apache.hadoop.ozone.om.helpers.BucketLayout;
import org.apache.hadoop.ozone.om.helpers.OzoneFileStatus;
import org.apache.hadoop.security.AccessControlException;
import org.quartz.InterruptableJob;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;

@Slf4j
public class OzoneScannerExecutorJob extends ClusterCommandExecutorJob implements InterruptableJob {
    /**
     * Supplied through the setter; a null or empty list makes execute return without posting any
     * status.
     */
    @Setter
    private List<OzoneScannerTask> ozoneScannerTasks;
    @Autowired
    private OzoneLocationProvider ozoneLocationProvider;
    @Autowired
    private OzoneScannerService ozoneScannerService;
    @Autowired
    ApplicationProperties applicationProperties;
    @Autowired
    private SourceContextManager sourceContextManager;

    /**
     * Volatile so that a write from interrupt(), which can run on another thread, is seen by the
     * scan loop.
     */
    private volatile boolean isAborted = false;
    /**
     * Short label prefixed to status messages; assigned at the start of execute.
     */
    private String fireId;
    /**
     * FIFO queue, so folders are scanned level by level; shared by the scan loop and
     * pollTheTaskQueue.
     */
    private final Queue<OzoneScannerTask> taskQueue = new ArrayDeque<>();

    @Override
    @Transactional
    public void execute(JobExecutionContext context) throws JobExecutionException {
        if (ozoneScannerTasks == null || ozoneScannerTasks.isEmpty()) {
            return;
        }

        final long jobStartTime = System.currentTimeMillis();
        // Keeps at most the last four characters of the fire id, e.g. "abc123456" gives "job3456",
        // while an id of four or fewer characters is used whole.
        fireId = "job" + (context.getFireInstanceId().length() <= 4 ? context.getFireInstanceId() : context.getFireInstanceId().substring(context.getFireInstanceId().length() - 4));
        if (log.isTraceEnabled()) {
            log.trace("%s: Start job%n".formatted(fireId), ClusterCommandExecutionState.IN_PROGRESS);
        }

        // Only the first task's cluster, auth config, volume, bucket and parent job key are used
        // for the whole batch.
        OzoneScannerTask firstOzoneScannerTask = ozoneScannerTasks.get(0);
        String parentJobKeyName = firstOzoneScannerTask.getParentJobKeyName();

        // Falls back to 100 queued tasks before splitting and 10000 counted items per job when the
        // properties are unset.
        int splitThreshold = Optional.ofNullable(applicationProperties.getStorageCommandExecution().getMaxItemsForSplit()).orElse(100);
        int maxItemThreshold = Optional.ofNullable(applicationProperties.getStorageCommandExecution().getMaxItemsPerJob()).orElse(10000);

        sourceContextManager.updateSourceContext(ManagedClusterPK.builder()
                .serverId(firstOzoneScannerTask.getClusterId().getServerId())
                .clusterId(firstOzoneScannerTask.getClusterId().getClusterId())
                .build());
        taskQueue.addAll(ozoneScannerTasks);

        try {
            ozoneScannerService.loginAndDoAs(firstOzoneScannerTask.getHadoopAuthConfig(),
                    () -> {
                        // The client is created inside the loginAndDoAs callback from the first
                        // task's auth config and closed when the scan ends or throws.
                        try (OzoneClient ozoneClient = OzoneClientFactory.getRpcClient(ozoneScannerService.getOzoneConfigInstance(firstOzoneScannerTask.getHadoopAuthConfig()))) {
                            // getBuckets may return several buckets, so only exact name matches
                            // are kept.
                            List<OzoneBucket> ozoneBuckets = ozoneScannerService
                                    .getBuckets(firstOzoneScannerTask.getBucketName(), firstOzoneScannerTask.getVolumeName(), ozoneClient).stream()
                                    .filter(ozoneBucket -> Objects.equals(firstOzoneScannerTask.getBucketName(), ozoneBucket.getName()))
                                    .toList();
                            // Zero or several matches post a failed status and end the job
                            // normally, without throwing.
                            if (ozoneBuckets.size() != 1) {
                                getClusterCommandExecutor().updateClusterCommand("%s: No exactly one bucket found for bucket name '%s' in volume '%s'!%n".formatted(fireId, firstOzoneScannerTask.getBucketName(), firstOzoneScannerTask.getVolumeName()),
                                        ClusterCommandExecutionState.SUB_COMMAND_FAILED);
                                return List.of();
                            }

                            long itemCounter = scanOzoneBucket(ozoneBuckets, splitThreshold, maxItemThreshold, parentJobKeyName);

                            // Completion is not posted after an abort, since interrupt() has
                            // already posted a cancel.
                            if (!isAborted) {
                                // Elapsed milliseconds become seconds with two decimals, e.g. 2350
                                // ms gives "2.35 sec".
                                String executionTime = "%.2f sec".formatted(((double) (System.currentTimeMillis() - jobStartTime) / 1000));
                                getClusterCommandExecutor().updateClusterCommand("%s: Job starting from volume: '%s', bucket: '%s', path: '%s' found %d items in %s %n"
                                                .formatted(fireId, firstOzoneScannerTask.getVolumeName(), firstOzoneScannerTask.getBucketName(), HadoopUtils.shortenString(firstOzoneScannerTask.getPath()), itemCounter, executionTime),
                                        ClusterCommandExecutionState.SUB_COMMAND_COMPLETED);
                            }
                        }
                        return List.of();
                    });
        } catch (InterruptedException e) {
            // An interruption is reported as canceled and the thread's interrupt flag is restored;
            // the job does not rethrow.
            getClusterCommandExecutor().updateClusterCommand("%s: Aborted to scan: %s%n".formatted(fireId, e.getMessage()), ClusterCommandExecutionState.SUB_COMMAND_CANCELED);
            Thread.currentThread().interrupt();
        } catch (Exception e) {
            // Any other failure, including one thrown while saving, is posted as failed and
            // rethrown to Quartz with its cause.
            getClusterCommandExecutor().updateClusterCommand("%s: Failed to scan: %s%n".formatted(fireId, e.getMessage()), ClusterCommandExecutionState.SUB_COMMAND_FAILED);
            throw new JobExecutionException("Failed to scan: '%s'!".formatted(context.getFireInstanceId()), e);
        }
    }

    /**
     * Returns the sum of the sizes of the maps that were scanned and saved, which counts
     * parent-path entries rather than the locations inside them.
     */
    private long scanOzoneBucket(List<OzoneBucket> ozoneBuckets, int splitThreshold, int maxItemThreshold, String parentJobKeyName) {
        long itemCounter = 0;
        // Runs at least once; the queue is non-empty on entry because execute seeded it. Ends when
        // the queue drains or the count reaches maxItemThreshold.
        do {
            long startTime = System.currentTimeMillis();

            OzoneScannerTask currentScannerTask = taskQueue.poll();
            Map<String, List<OzoneLocation>> scannedOzoneLocations = scanOzoneLocations(ozoneBuckets.get(0), currentScannerTask);
            // On abort the method returns at once, so tasks still queued are neither scanned nor
            // published.
            if (isAborted) {
                return itemCounter;
            }

            // Null means the listing hit an access or I/O error; the task is skipped and no
            // children are queued for it.
            if (scannedOzoneLocations != null) {
                List<OzoneLocation> savedOzoneLocation = saveOzoneLocations(scannedOzoneLocations, currentScannerTask);
                if (isAborted) {
                    return itemCounter;
                }

                itemCounter += scannedOzoneLocations.size();
                // Only saved locations become child tasks; a null from createChildScannerConfig is
                // dropped.
                taskQueue.addAll(savedOzoneLocation.stream()
                        .filter(location -> location.getPermission().startsWith("d"))
                        .map(currentScannerTask::createChildScannerConfig)
                        .filter(Objects::nonNull)
                        .toList());

                if (log.isTraceEnabled()) {
                    String executionTime = "%.2f sec".formatted(((double) (System.currentTimeMillis() - startTime) / 1000));
                    log.trace("%s: End scanning of '%s:%s%s': found %d files in %s%n"
                            .formatted(fireId, currentScannerTask.getVolumeName(), currentScannerTask.getBucketName(), currentScannerTask.getPath(), scannedOzoneLocations.size(), executionTime));
                }
            }

            // if the queue contains more than the threshold then spawn a new job and pass for this job
            if (taskQueue.size() > splitThreshold) {
                // Integer division hands off the older half, e.g. 101 queued tasks publish 50 and
                // keep 51.
                ozoneScannerService.publishOzoneScanJob(pollTheTaskQueue(taskQueue.size() / 2), parentJobKeyName, clusterCommandExecutionKey);
            }
        } while (!taskQueue.isEmpty() && itemCounter < maxItemThreshold);

        // When the item limit stops the loop, every remaining task goes to one new job, since
        // Integer.MAX_VALUE drains the queue.
        if (!isAborted && !taskQueue.isEmpty()) {
            ozoneScannerService.publishOzoneScanJob(pollTheTaskQueue(Integer.MAX_VALUE), parentJobKeyName, clusterCommandExecutionKey);
        }

        return itemCounter;
    }

    /**
     * Returns parent path mapped to its locations, or null when listing fails with an access or
     * I/O error.
     */
    private Map<String, List<OzoneLocation>> scanOzoneLocations(OzoneBucket ozoneBucket, OzoneScannerTask task) {
        List<OzoneFileStatus> ozoneFileStatus = new ArrayList<>();
        List<OzoneKey> ozoneKeys = new ArrayList<>();

        // Defaults to 10000 entries per listStatus page.
        long ozoneListStatusBatchSize = applicationProperties.getStorageCommandExecution().getOzoneListStatusBatchSize() != null ?
                applicationProperties.getStorageCommandExecution().getOzoneListStatusBatchSize()
                : 10000L;

        try {
            // FSO buckets are listed one level at a time with paged listStatus; other layouts use
            // a single listKeys over the path prefix.
            if (BucketLayout.FILE_SYSTEM_OPTIMIZED.equals(ozoneBucket.getBucketLayout())) {
                String startKey = null;
                String lastKey = null;
                // Each page restarts at startKey, and an entry equal to it is skipped. E.g. pages
                // [a,b,c], [c,d], [d] collect a, b, c, d, and the third page ends the loop because
                // startKey becomes null.
                do {
                    // Reset so that an empty page leaves lastKey null and ends the paging.
                    lastKey = null;
                    // Non-recursive listing, so only direct children of the task path are
                    // returned.
                    Iterable<OzoneFileStatus> statuses = ozoneBucket.listStatus(task.getPath(), false, startKey, ozoneListStatusBatchSize);
                    for (OzoneFileStatus status : statuses) {
                        lastKey = status.getKeyInfo().getKeyName();
                        if (lastKey.equals(startKey)) {
                            startKey = null;
                        } else {
                            collectByScanType(task.getFsScanningModeType(), ozoneFileStatus, status);
                            startKey = lastKey;
                        }
                    }
                } while (startKey != null && lastKey != null && !isAborted);
            } else {
                // An empty path becomes a null prefix to list the whole bucket; keys are collected
                // whatever the scanning mode.
                ozoneBucket.listKeys("".equals(task.getPath()) ? null : task.getPath()).forEachRemaining(ozoneKeys::add);
            }
        } catch (AccessControlException e) {
            // Missing permission is only a warning: the status stays in progress and the scan
            // moves on to the next task.
            log.debug("Warning, user has no permission to read the folder: %s".formatted(task.getPath()), e);
            getClusterCommandExecutor().updateClusterCommand("%s: Warning, '%s' user has no permission to read the folder: %s%n"
                            .formatted(fireId, task.getHadoopAuthConfig().getHadoopPrincipalName(), task.getPath()),
                    ClusterCommandExecutionState.IN_PROGRESS);
            return null;
        } catch (IOException e) {
            // An I/O error mentioning a SaslException is posted as canceled, any other as an
            // in-progress warning; both return null and the loop continues.
            if (e.getMessage() != null && e.getMessage().contains("javax.security.sasl.SaslException")) {
                log.error("Can scan only one source at a time", e);
                getClusterCommandExecutor().updateClusterCommand("%s: Can scan only one source at a time: %s%n".formatted(fireId, e.getMessage()), ClusterCommandExecutionState.SUB_COMMAND_CANCELED);
            } else {
                getClusterCommandExecutor().updateClusterCommand("%s: Warning, %s%n".formatted(fireId, e.getMessage()), ClusterCommandExecutionState.IN_PROGRESS);
            }
            return null;
        }

        // The task path always gets an entry, filtered by foldersToFilterOut when that list is
        // set; key-based groups are merged after it and replace it if they share the path.
        Map<String, List<OzoneLocation>> scannedOzoneLocations = new HashMap<>();
        scannedOzoneLocations.put(task.getPath(),
                OzoneScannerMapper.toOzoneLocations(ozoneFileStatus, task.getBucketNamespaceId(), task.getParentOzoneLocationId()).stream()
                .filter(location -> task.getFoldersToFilterOut() == null || !task.getFoldersToFilterOut().contains(location.getPath()))
                .toList());
        scannedOzoneLocations.putAll(OzoneScannerMapper.toOzoneLocations(ozoneKeys, task.getBucketNamespaceId()));

        return scannedOzoneLocations;
    }

    /**
     * Removes up to numberOfTasks tasks from the head; returns fewer if the queue empties first.
     */
    private List<OzoneScannerTask> pollTheTaskQueue(int numberOfTasks) {
        List<OzoneScannerTask> passingOzoneScannerTasks = new ArrayList<>();
        for (int i = 0; i < numberOfTasks && !taskQueue.isEmpty(); i++) {
            passingOzoneScannerTasks.add(taskQueue.poll());
        }
        return passingOzoneScannerTasks;
    }

    /**
     * Saves each map entry separately as one folder result and gathers all saved locations in
     * HashMap iteration order.
     */
    private List<OzoneLocation> saveOzoneLocations(Map<String, List<OzoneLocation>> scannedOzoneLocations, OzoneScannerTask task) {
        List<OzoneLocation> savedOzoneLocation = new ArrayList<>();
        scannedOzoneLocations.forEach((key, locations) -> {
            OzoneScanFolderResult ozoneScanFolderResult = OzoneScanFolderResult.builder()
                    .bucketNamespaceId(task.getBucketNamespaceId())
                    .parentPath(key)
                    .scannedOzoneLocations(locations)
                    .kerberosPrincipal(task.getHadoopAuthConfig().getHadoopPrincipalName())
                    .fsScanningModeType(task.getFsScanningModeType())
                    .build();

            long saveStartTime = System.currentTimeMillis();
            try {
                // The finally block logs timing even when saving throws; the exception then leaves
                // forEach and reaches execute's catch.
                savedOzoneLocation.addAll(ozoneLocationProvider.saveOzoneLocations(ozoneScanFolderResult, true));
            } finally {
                if (log.isTraceEnabled()) {
                    long saveStopTime = System.currentTimeMillis();
                    String saveExecutionTime = "%.2f sec".formatted((double) (saveStopTime - saveStartTime) / 1000);
                    // The reported count is the number of map entries, not the size of this
                    // entry's list.
                    log.trace("%s: End saving: found %d files in %s%n".formatted(fireId, scannedOzoneLocations.size(), saveExecutionTime));
                }
            }
        });

        return savedOzoneLocation;
    }

    /**
     * FOLDER_ONLY keeps directories and ALL keeps everything. Any other mode throws
     * IllegalArgumentException, which scanOzoneLocations does not catch, so the job fails.
     */
    private void collectByScanType(FSScanningModeType fsScanningModeType, List<OzoneFileStatus> files,
                                   OzoneFileStatus fileStat) {
        switch (fsScanningModeType) {
            case FOLDER_ONLY -> {
                if (fileStat.isDirectory()) {
                    files.add(fileStat);
                }
            }
            case ALL -> files.add(fileStat);
            default -> throw new IllegalArgumentException("Unknown scan type: " + fsScanningModeType);
        }
    }

    /**
     * Sets the flag and posts a cancel; Thread.currentThread() is the thread calling interrupt(),
     * which may not be the one running execute, and the scan stops only at its next isAborted
     * check.
     */
    @Override
    public void interrupt() {
        isAborted = true;
        getClusterCommandExecutor().updateClusterCommand("%s: Scanning aborted!%n".formatted(fireId), ClusterCommandExecutionState.SUB_COMMAND_CANCELED);
        Thread.currentThread().interrupt();
    }
}
