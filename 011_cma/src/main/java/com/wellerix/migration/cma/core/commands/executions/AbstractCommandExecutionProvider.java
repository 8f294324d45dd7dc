/*
 * Provides the shared base for command-execution providers. It loads and updates persisted cluster
 * command executions through a generic JPA repository. Job control goes out as Spring application
 * events, not direct scheduler calls: starting publishes a StartJob describing a
 * ClusterCommandExecutorJob, and cancelling publishes a CancelJob for the same job key, built from
 * cluster id, execution id and cluster class id. State changes commit in their own transaction,
 * and terminal states get an end time. View snapshots go out as SSE events, and subclasses supply
 * only the root directory handed to each job.
 */
package com.wellerix.migration.cma.core.commands.executions;

import com.wellerix.migration.cma.commons.clusters.ClusterClassId;
import com.wellerix.migration.cma.commons.commands.CommandExecutionProvider;
import com.wellerix.migration.cma.commons.domain.commands.ClusterCommandExecution;
import com.wellerix.migration.cma.commons.domain.commands.ClusterCommandExecutionState;
import com.wellerix.migration.cma.commons.quartz.CancelJob;
import com.wellerix.migration.cma.commons.quartz.JobDescriptor;
import com.wellerix.migration.cma.commons.quartz.StartJob;
import com.wellerix.migration.cma.commons.sse.EventType;
import com.wellerix.migration.cma.commons.sse.SseEvent;
import com.wellerix.migration.cma.commons.utils.DateUtils;
import com.wellerix.migration.cma.commons.utils.SchedulerUtils;
import com.wellerix.migration.cma.core.sources.executions.SourceCommandExecutionNotFoundException;

import org.quartz.JobDataMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

public abstract class AbstractCommandExecutionProvider<C extends ClusterCommandExecution> implements CommandExecutionProvider<C> {

    private static final Logger LOGGER = LoggerFactory.getLogger(AbstractCommandExecutionProvider.class);
    private final ClusterCommandExecutionRepository<C> clusterCommandExecutionRepository;
    protected final ApplicationEventPublisher applicationEventPublisher;

    protected AbstractCommandExecutionProvider(ClusterCommandExecutionRepository<C> clusterCommandExecutionRepository,
                                               ApplicationEventPublisher applicationEventPublisher) {
        this.clusterCommandExecutionRepository = clusterCommandExecutionRepository;
        this.applicationEventPublisher = applicationEventPublisher;
    }

    /**
     * Read on every job start and stored in the job data map under cmaRootDir.
     */
    protected abstract String getCmaRootDir();

    @Override
    @Transactional(readOnly = true)
    public C getCommandExecution(Long commandExecutionId) {
        // An unknown id raises SourceCommandExecutionNotFoundException, so callers never receive
        // null.
        return clusterCommandExecutionRepository.findById(commandExecutionId)
                .orElseThrow(() -> new SourceCommandExecutionNotFoundException(commandExecutionId));
    }

    protected void startClusterCommandExecutionJob(ClusterCommandExecution clusterCommandExecution, ClusterClassId clusterClassId) {
        JobDataMap dataMap = new JobDataMap();
        dataMap.put("clusterCommandExecutionId", clusterCommandExecution.getId());
        dataMap.put("cmaRootDir", getCmaRootDir());
        dataMap.put("clusterClassId", clusterClassId);

        // The job key comes from the same SchedulerUtils call that cancelClusterCommand uses, so a
        // cancel with matching cluster id, execution id and class id targets this job.
        JobDescriptor jobDescriptor = JobDescriptor.builder()
                .commandExecutorJobKey(SchedulerUtils.createClusterCommandExecutorJobKey(clusterCommandExecution.getClusterId(), clusterCommandExecution.getId(), clusterClassId))
                .jobDataMap(dataMap)
                .jobClass(ClusterCommandExecutorJob.class)
                .build();

        // Nothing is scheduled here; the StartJob event carries the descriptor to whichever
        // listener handles it.
        applicationEventPublisher.publishEvent(StartJob.builder().jobDescriptor(jobDescriptor).source(this).build());
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public C updateClusterCommandExecutionState(Long sourceCommandExecutionId, ClusterCommandExecutionState state) {
        C commandExecution = getCommandExecution(sourceCommandExecutionId);
        commandExecution.setState(state);
        // Only COMPLETED, FAILED and CANCELED stamp an end time in UTC; other states leave any
        // existing end time unchanged.
        if (state == ClusterCommandExecutionState.COMPLETED ||
            state == ClusterCommandExecutionState.FAILED ||
            state == ClusterCommandExecutionState.CANCELED) {

            commandExecution.setEndDateTime(DateUtils.getUtcNow());
        }
        // Flushing writes the change before this method's transaction ends, rather than waiting
        // for a later flush.
        return clusterCommandExecutionRepository.saveAndFlush(commandExecution);
    }

    @Override
    @Transactional(readOnly = true)
    public boolean checkClusterCommandExecution(Long clusterCommandExecutionId) {
        // Reports existence only, without raising the not-found exception that getCommandExecution
        // throws.
        return clusterCommandExecutionRepository.findById(clusterCommandExecutionId).isPresent();
    }

    @Transactional
    public void publishCommandExecutionState(EventType eventType, ClusterCommandExecView clusterCommandExecView) {
        // Any exception from publishing or from a listener running in this thread is logged and
        // swallowed, so a failed notification never aborts the caller.
        try {
            applicationEventPublisher.publishEvent(SseEvent.builder()
                    .source(this)
                    .eventType(eventType)
                    .payload(clusterCommandExecView)
                    .build());
        } catch (Exception e) {
            LOGGER.error("An error occurred while publishing the current state!", e);
        }

    }

    @Transactional
    public void cancelClusterCommand(String clusterId, Long commandExecutionId, ClusterClassId clusterClassId) {
        // A cancel event is published only when the state is IN_PROGRESS; for any other state the
        // call does nothing.
        if (getClusterCommandExecutionState(commandExecutionId) == ClusterCommandExecutionState.IN_PROGRESS) {
            applicationEventPublisher.publishEvent(CancelJob.builder()
                    .source(this)
                    .jobKey(SchedulerUtils.createClusterCommandExecutorJobKey(clusterId, commandExecutionId, clusterClassId))
                    .build());
        }
    }

}
