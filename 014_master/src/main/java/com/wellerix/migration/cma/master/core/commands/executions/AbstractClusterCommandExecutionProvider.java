package com.wellerix.migration.cma.master.core.commands.executions;

import com.wellerix.migration.cma.master.commons.commands.ClusterCommandExecutionProvider;
import com.wellerix.migration.cma.master.commons.commands.ClusterCommandTypeId;
import com.wellerix.migration.cma.master.commons.commands.CommandExecRequestEvent;
import com.wellerix.migration.cma.master.commons.commands.CommandExecStatusEvent;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;
import com.wellerix.migration.cma.master.commons.domain.commands.ClusterCommandExecution;
import com.wellerix.migration.cma.master.commons.domain.commands.ClusterCommandExecutionState;
import com.wellerix.migration.cma.master.commons.domain.instances.CmaInstanceType;
import com.wellerix.migration.cma.master.commons.quartz.CancelJob;
import com.wellerix.migration.cma.master.commons.quartz.JobDescriptor;
import com.wellerix.migration.cma.master.commons.quartz.StartJob;
import com.wellerix.migration.cma.master.commons.sse.EventType;
import com.wellerix.migration.cma.master.commons.sse.SseEvent;
import com.wellerix.migration.cma.master.commons.utils.DateUtils;
import com.wellerix.migration.cma.master.commons.utils.InstanceUtils;
import com.wellerix.migration.cma.master.commons.utils.SchedulerUtils;

import java.util.Objects;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.ReentrantLock;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.quartz.Job;
import org.quartz.JobDataMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Has common methods to handle a cluster command execution.
 */
public abstract class AbstractClusterCommandExecutionProvider implements ClusterCommandExecutionProvider {

    private static final Logger LOGGER = LoggerFactory.getLogger(AbstractClusterCommandExecutionProvider.class);

    protected final ClusterCommandExecutionRepository clusterCommandExecutionRepository;
    protected final ApplicationEventPublisher applicationEventPublisher;
    protected final CmaInstanceType instanceType;

    /**
     * Guards the drain of logQueue so only one thread at a time groups and writes queued log
     * chunks.
     */
    private final ReentrantLock logLock = new ReentrantLock();
    /**
     * Any thread may enqueue without blocking. A chunk queued while another thread drains is
     * written by that drainer, either while it is still polling or when it finds the queue not
     * empty after unlocking.
     */
    private final Queue<CommandExecStatusEvent> logQueue = new ConcurrentLinkedQueue<>();

    protected AbstractClusterCommandExecutionProvider(ClusterCommandExecutionRepository clusterCommandExecutionRepository,
                                                      ApplicationEventPublisher applicationEventPublisher,
                                                      CmaInstanceType instanceType) {
        this.clusterCommandExecutionRepository = clusterCommandExecutionRepository;
        this.applicationEventPublisher = applicationEventPublisher;
        this.instanceType = instanceType;
    }

    /**
     * Returns the CMA root directory passed to the command execution jobs.
     *
     * @return the CMA root directory
     */
    protected abstract String getCmaRootDir();

    /**
     * Returns the cluster command execution specified by the {@code commandExecutionId} value.
     *
     * @param commandExecutionId the cluster command execution ID
     * @return the cluster command execution specified by the {@code commandExecutionId} value
     * @throws ClusterCommandExecutionNotFoundException is thrown when there is no cluster command execution
     *                                                  with the given ID
     */
    @Override
    @Transactional(readOnly = true)
    public ClusterCommandExecution getCommandExecution(Long commandExecutionId) {
        // Read-only transaction for external callers; getCommandExecutionInternal does the same
        // lookup without transaction settings of its own.
        return clusterCommandExecutionRepository.findById(commandExecutionId)
                .orElseThrow(() -> new ClusterCommandExecutionNotFoundException(commandExecutionId));
    }

    /**
     * Returns the cluster command execution specified by the {@code commandExecutionId} value.
     *
     * @param commandExecutionId the cluster command execution ID
     * @return the cluster command execution specified by the {@code commandExecutionId} value
     * @throws ClusterCommandExecutionNotFoundException is thrown when there is no cluster command execution
     *                                                  with the given ID
     */
    protected ClusterCommandExecution getCommandExecutionInternal(Long commandExecutionId) {
        return clusterCommandExecutionRepository.findById(commandExecutionId)
                .orElseThrow(() -> new ClusterCommandExecutionNotFoundException(commandExecutionId));

    }

    /**
     * Returns the cluster command execution specified by the {@code commandExecutionId} value. This
     * method loads the entity with a lock.
     *
     * @param commandExecutionId the cluster command execution ID
     * @return the cluster command execution specified by the {@code commandExecutionId} value
     * @throws ClusterCommandExecutionNotFoundException is thrown when there is no cluster command execution
     *                                                  with the given ID
     */
    private ClusterCommandExecution getCommandExecutionWithLock(Long commandExecutionId) {
        // Same not-found rule as the plain lookup, but through the locking repository query.
        return clusterCommandExecutionRepository.findByIdWithLock(commandExecutionId)
                .orElseThrow(() -> new ClusterCommandExecutionNotFoundException(commandExecutionId));
    }

    /**
     * Append new output and error contents to the cluster command execution log. The log contents are
     * put into a queue, then we poll the contents from the queue and write all the entries to the
     * database.
     *
     * @param id            the ID of the started cluster command execution
     * @param outputContent the output message content
     * @param errorContent  the error message content
     */
    @Override
    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public void appendLogContents(Long id, String outputContent, String errorContent) {
        // Add a new event to the queue
        logQueue.add(CommandExecStatusEvent.builder()
                .executionId(id)
                .outputContent(outputContent)
                .errorContent(errorContent)
                .build());

        // Avoid concurrent polling of the logs.
        while (!logQueue.isEmpty() && logLock.tryLock()) {
            // Polling stops at the first empty poll, and polled events leave the queue before they
            // are written. groupingBy keeps arrival order within each execution, so chunks
            // (1,"a"), (2,"x"), (1,"b") become "ab" for execution 1 and "x" for execution 2, which
            // is two updates instead of three. All groups are saved in the one new transaction of
            // this call.
            try {
                // Poll all events from the queue we have in this time so we can write
                // a big piece of the event together to the database to keep the number
                // of write operation as small as possible.
                Stream.generate(logQueue::poll)
                        .takeWhile(Objects::nonNull)
                        .collect(Collectors.groupingBy(CommandExecStatusEvent::executionId))
                        .forEach((executionId, events) -> {
                            // Null chunks count as empty, so the joined text never contains the
                            // word null.
                            String allOutputContents = events.stream()
                                    .map(event -> StringUtils.defaultString(event.outputContent()))
                                    .collect(Collectors.joining());
                            String allErrorContents = events.stream()
                                    .map(event -> StringUtils.defaultString(event.errorContent()))
                                    .collect(Collectors.joining());
                            // A group that can't be written is logged, so it does not take the
                            // other groups polled with it down too.
                            try {
                                appendLogContentsInternal(executionId, allOutputContents, allErrorContents);
                            } catch (RuntimeException e) {
                                LOGGER.error("Could not append the log contents of cluster command execution {}!", executionId, e);
                            }
                        });
            } finally {
                // Released in finally; a failed write must not leave the lock held, or no later
                // call would ever drain the queue.
                logLock.unlock();
            }
        }

    }

    /**
     * Appends new content to the command log and persists the changes.
     *
     * @param id            the ID of the started cluster command execution
     * @param outputContent the output message content
     * @param errorContent  the error message content
     */
    private void appendLogContentsInternal(Long id, String outputContent, String errorContent) {
        // Loaded with the lock so the read-modify-write of the log text below is not interleaved
        // with a state update of the same execution.
        ClusterCommandExecution commandExecution = getCommandExecutionWithLock(id);
        // Only an agent forwards the chunk. The event carries just the new text and the currently
        // stored state, not the accumulated log.
        if (instanceType == CmaInstanceType.AGENT) {
            applicationEventPublisher.publishEvent(
                    CommandExecStatusEvent.builder()
                            .executionId(id)
                            .state(commandExecution.getState().name())
                            .outputContent(outputContent)
                            .errorContent(errorContent)
                            .build()
            );
        }
        // Appends to the stored text; a null stored value or a null chunk is treated as empty.
        commandExecution.setOutputContent(
                StringUtils.defaultString(commandExecution.getOutputContent()) +
                        StringUtils.defaultString(outputContent));
        commandExecution.setErrorContent(
                StringUtils.defaultString(commandExecution.getErrorContent()) +
                        StringUtils.defaultString(errorContent));
        clusterCommandExecutionRepository.saveAndFlush(commandExecution);
    }

    /**
     * Starts a new command execution job.
     *
     * @param clusterCommandExecution the pending cluster command execution. It contains all the necessary
     *                                data to perform the execution
     */
    protected void startClusterCommandExecutionJob(ClusterCommandExecution clusterCommandExecution) {
        // Add the job specific data to the job data map. Only the root directory and
        // the ID of the command execution are stored.
        JobDataMap dataMap = new JobDataMap();
        // Only the root directory and the ID travel with the job, and nothing else of the
        // execution. The key name must match wherever this map is read.
        dataMap.put("clusterCommandExecutionKey", new ClusterCommandExecutionKey(
                getCmaRootDir(),
                clusterCommandExecution.getId()));

        // Create the job descriptor for starting a new job
        JobDescriptor jobDescriptor = JobDescriptor.builder()
                .jobKey(SchedulerUtils.createClusterCommandExecutorJobKey(
                        clusterCommandExecution.getManagedClusterId().toString(),
                        clusterCommandExecution.getId()))
                .jobDataMap(dataMap)
                .jobClass((Class<? extends Job>) (Class) ClusterCommandExecutorJob.class)
                .build();


        // Start the job using an application event.
        applicationEventPublisher.publishEvent(
                StartJob.builder()
                        .jobDescriptor(jobDescriptor)
                        .source(this)
                        .build()
        );
    }

    /**
     * Updates the state of an existing cluster command execution. The record is loaded with a lock so
     * no other transactions are modifying it at the same time.
     *
     * @param sourceCommandExecutionId the ID of the source cluster command execution
     * @param state                    the new state of the command execution
     * @param numOfSucceedJobs         the number of commands that have been successfully executed
     * @param numOfFailedJobs          the number of commands that have been failed
     * @return the updated cluster command execution
     */
    @Override
    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public ClusterCommandExecution updateClusterCommandExecution(
            Long sourceCommandExecutionId,
            ClusterCommandExecutionState state,
            Integer numOfSucceedJobs,
            Integer numOfFailedJobs) {
        ClusterCommandExecution commandExecution = getCommandExecutionWithLock(sourceCommandExecutionId);
        // A null argument leaves that field unchanged. A null state also publishes nothing and
        // never sets the end time.
        if (state != null) {
            commandExecution.setState(state);
            // Agents report each state change; other instance types only persist it.
            if (instanceType == CmaInstanceType.AGENT) {
                applicationEventPublisher.publishEvent(
                        CommandExecStatusEvent.builder()
                                .executionId(sourceCommandExecutionId)
                                .state(state.name())
                                .build()
                );
            }
        }
        if (numOfSucceedJobs != null) {
            commandExecution.setNumOfSucceedJobs(numOfSucceedJobs);
        }
        if (numOfFailedJobs != null) {
            commandExecution.setNumOfFailedJobs(numOfFailedJobs);
        }
        // Reaching a terminal state stamps the end time in UTC; repeating a terminal update
        // overwrites the earlier stamp.
        if (state == ClusterCommandExecutionState.COMPLETED ||
                state == ClusterCommandExecutionState.FAILED ||
                state == ClusterCommandExecutionState.CANCELED) {
            commandExecution.setEndDateTime(DateUtils.getUtcNow());
        }
        // Flushed inside this new transaction, separate from the caller's, and the saved entity is
        // returned.
        return clusterCommandExecutionRepository.saveAndFlush(commandExecution);
    }

    /**
     * Checks whether a cluster command execution exists with the given ID.
     *
     * @param clusterCommandExecutionId the ID of the source cluster command execution
     * @return {@code true} if the checked command execution exists in the database, otherwise
     * {@code false}
     */
    @Override
    @Transactional(readOnly = true)
    public boolean checkClusterCommandExecution(Long clusterCommandExecutionId) {
        return clusterCommandExecutionRepository.findById(clusterCommandExecutionId).isPresent();
    }

    /**
     * Publishes the given cluster command execution.
     *
     * @param eventType              the type of the event
     * @param clusterCommandExecView the cluster command execution that needs to be sent
     */
    protected void publishCommandExecutionState(EventType eventType, ClusterCommandExecView clusterCommandExecView) {
        // The agent status event is published outside the try, so a failure there propagates. Only
        // a failed SSE publish is logged and swallowed.
        if (instanceType == CmaInstanceType.AGENT) {
            applicationEventPublisher.publishEvent(CommandExecStatusEvent.builder()
                    .executionId(clusterCommandExecView.getExecutionId())
                    .state(clusterCommandExecView.getState().name())
                    .build());
        }
        try {
            applicationEventPublisher.publishEvent(
                    SseEvent.builder()
                            .source(this)
                            .eventType(eventType)
                            .payload(clusterCommandExecView)
                            .build()
            );
        } catch (Exception e) {
            LOGGER.error("An error occurred while publishing the current state!", e);
        }
    }

    /**
     * Cancels the cluster command. On the master instance it publishes an abort command request, and if
     * the execution is in progress it also cancels the execution job.
     *
     * @param managedClusterId   the ID of the managed cluster
     * @param commandExecutionId the ID of the command execution
     */
    protected void cancelClusterCommand(ManagedClusterPK managedClusterId, Long commandExecutionId) {
        // Only the master instance sends the abort command request.
        if (InstanceUtils.isMasterInstance()) {
            // Sent whatever the current state is; non-master instances skip it.
            applicationEventPublisher.publishEvent(
                    CommandExecRequestEvent.builder()
                            .source(this)
                            .managedClusterId(managedClusterId)
                            .executionId(commandExecutionId)
                            .sourceCommandTypeId(ClusterCommandTypeId.ABORT_COMMAND.type)
                            .build()
            );
        }
        // Only an in-progress execution gets a CancelJob event; any other state leaves the
        // scheduler untouched.
        if (getCommandExecutionInternal(commandExecutionId).getState() == ClusterCommandExecutionState.IN_PROGRESS) {
            // Same key as in startClusterCommandExecutionJob, built from the managed cluster ID
            // and the execution ID; both must change together.
            applicationEventPublisher.publishEvent(CancelJob.builder()
                    .source(this)
                    .jobKey(SchedulerUtils.createClusterCommandExecutorJobKey(
                            managedClusterId.toString(),
                            commandExecutionId))
                    .build());
        }
    }

}
