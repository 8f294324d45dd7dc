/*
 * Stores and updates the rows that track each run of a transition command, and publishes jobs that
 * poll replication policy status. A row is created once with its id, step, command, log file paths
 * and process id. Later updates load the row through a locking lookup in their own transaction,
 * set the exit code or append output and error text, and flush at once. Publishing a status job
 * builds a Quartz job key and data map and sends a StartJob event instead of scheduling the job
 * here.
 */
package com.wellerix.migration.cma.master.core.transitions.commands;

import com.wellerix.migration.cma.master.commons.core.id_generator.IdGeneratorProvider;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionCommandExecution;
import com.wellerix.migration.cma.master.commons.quartz.JobDescriptor;
import com.wellerix.migration.cma.master.commons.quartz.StartJob;
import com.wellerix.migration.cma.master.commons.transitions.commands.CommandExecutionService;
import com.wellerix.migration.cma.master.core.replicationmanager.commands.ReplicationManagerPolicyStatusJob;
import com.wellerix.migration.cma.master.core.replicationmanager.commands.domain.ReplicationManagerPolicyStatusJobTask;

import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Builder;

import org.apache.commons.lang3.StringUtils;
import org.quartz.JobDataMap;
import org.quartz.JobKey;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
@AllArgsConstructor
public class TransitionCommandExecutionService implements CommandExecutionService<TransitionCommandExecution> {

    /**
     * The job name joins the execution command id and a random UUID, for example
     * "ReplicationManager-42_" followed by the UUID. Repeated publishes for the same command
     * therefore get distinct keys.
     */
    private static final String TRANSITION_EXECUTION_KEY_FORM = "ReplicationManager-%d_%s";

    private final TransitionCommandExecutionRepository transitionCommandExecutionRepository;

    private final IdGeneratorProvider idGeneratorProvider;

    private final ApplicationEventPublisher applicationEventPublisher;

    @Transactional
    public TransitionCommandExecution createCommandExecution(CreateTransitionCommandExecution createTransitionCommandExecution) {
        // The id comes from the generator under the TRANSITION_COMMAND_EXECUTION_PK name.
        // saveAndFlush writes the row immediately, and the exit code and log contents start unset.
        return transitionCommandExecutionRepository.saveAndFlush(TransitionCommandExecution.builder()
                .id(idGeneratorProvider.nextId("TRANSITION_COMMAND_EXECUTION_PK"))
                .transitionStepId(createTransitionCommandExecution.transitionStepId)
                .commandId(createTransitionCommandExecution.commandId)
                .outputFile(createTransitionCommandExecution.outputFile)
                .errorFile(createTransitionCommandExecution.errorFile)
                .pid(createTransitionCommandExecution.pid)
                .build());
    }

    /**
     * REQUIRES_NEW runs the update in its own transaction, which commits independently of any
     * transaction the caller has open.
     */
    @Override
    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public void updateExitCode(Long id, int exitCode) {
        TransitionCommandExecution commandExecution = getCommandExecutionWithLock(id);
        commandExecution.setExitCode(exitCode);
        transitionCommandExecutionRepository.saveAndFlush(commandExecution);
    }

    /**
     * Text is appended, not replaced, and null on either side counts as empty. For example, stored
     * "ab" plus new "c" gives "abc", and a null new value leaves the text unchanged. This also
     * runs in its own transaction.
     */
    @Override
    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public void appendLogContents(Long id, String outputContent, String errorContent) {
        TransitionCommandExecution commandExecution = getCommandExecutionWithLock(id);
        commandExecution.setOutputContent(StringUtils.defaultString(commandExecution.getOutputContent()) + StringUtils.defaultString(outputContent));
        commandExecution.setErrorContent(StringUtils.defaultString(commandExecution.getErrorContent()) + StringUtils.defaultString(errorContent));
        transitionCommandExecutionRepository.saveAndFlush(commandExecution);
    }

    @Override
    @Transactional(readOnly = true)
    public TransitionCommandExecution getCommandExecution(Long id) {
        // Throws TransitionCommandExecutionNotFoundException when no row has this id.
        return transitionCommandExecutionRepository.findById(id)
                .orElseThrow(() -> new TransitionCommandExecutionNotFoundException(id));
    }

    /**
     * Used by both updates, so each reads the current row through findByIdWithLock before changing
     * it.
     */
    private TransitionCommandExecution getCommandExecutionWithLock(Long commandExecutionId) {
        return transitionCommandExecutionRepository.findByIdWithLock(commandExecutionId)
                .orElseThrow(() -> new TransitionCommandExecutionNotFoundException(commandExecutionId));
    }

    /**
     * Builds a job in the task's parent job key group, with the task's delay as the start delay,
     * and returns the key so the caller can refer to the job.
     */
    @Transactional(readOnly = true)
    public JobKey publishReplicationManagerPolicyStatusJob(ReplicationManagerPolicyStatusJobTask task) {
        String key = TRANSITION_EXECUTION_KEY_FORM.formatted(task.getExecutionCommandId(), UUID.randomUUID().toString());

        JobDataMap dataMap = new JobDataMap();
        dataMap.put("replicationPolicyStatusJobTask", task);
        JobKey jobKey = JobKey.jobKey(key, task.getParentJobKeyName());
        // The map already holds this same task object, so the key set here is also visible in the
        // job's data.
        task.setJobKey(jobKey);

        JobDescriptor jobDescriptor = JobDescriptor.builder()
                .jobKey(jobKey)
                .jobDataMap(dataMap)
                .jobClass(ReplicationManagerPolicyStatusJob.class)
                .startDelayInSeconds(task.getDelayInSeconds())
                .build();

        // The task is the event source, and starting the job is left to whatever handles StartJob.
        applicationEventPublisher.publishEvent(StartJob.builder()
                .jobDescriptor(jobDescriptor)
                .source(task)
                .build());

        return jobKey;
    }

    @Builder
    @AllArgsConstructor
    public static class CreateTransitionCommandExecution {
        private Long transitionStepId;
        private Long commandId;
        private String outputFile;
        private String errorFile;
        private Long pid;
    }

}
