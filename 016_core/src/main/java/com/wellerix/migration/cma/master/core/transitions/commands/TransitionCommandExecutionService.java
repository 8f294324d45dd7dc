/*
 * Creates command execution records, then changes and reads them. It also publishes Quartz jobs
 * that poll replication-manager policy status. Creation assigns a generated id and flushes at
 * once. The two update methods each open their own transaction and lock the row first, so parallel
 * exit-code and log writes to one execution are serialized and committed apart from the caller.
 * The job publisher writes nothing to the database; it builds a unique job key, wraps the task in
 * a job descriptor and hands it off as an application event.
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
import lombok.RequiredArgsConstructor;

import org.apache.commons.lang3.StringUtils;
import org.quartz.JobDataMap;
import org.quartz.JobKey;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@RequiredArgsConstructor
@Service
public class TransitionCommandExecutionService implements CommandExecutionService<TransitionCommandExecution> {
	/**
	 * The first slot is the task's execution command id and the second a random UUID; for id 42
	 * the name becomes ReplicationManager-42_ followed by the UUID.
	 */
	private static final String TRANSITION_EXECUTION_KEY_FORM = "ReplicationManager-%d_%s";
	private final TransitionCommandExecutionRepository transitionCommandExecutionRepository;
	private final IdGeneratorProvider idGeneratorProvider;
	private final ApplicationEventPublisher applicationEventPublisher;

	@Transactional
	public TransitionCommandExecution createCommandExecution(CreateTransitionCommandExecution createTransitionCommandExecution) {
		// Ids come from the generator named TRANSITION_COMMAND_EXECUTION_PK. The exit code and log
		// contents stay unset here and are filled in later by the update methods. Flushing writes
		// the row at once.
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
	 * REQUIRES_NEW commits the exit code when this method returns, even if the caller's
	 * transaction later rolls back.
	 */
	@Transactional(propagation = Propagation.REQUIRES_NEW)
	public void updateExitCode(Long id, int exitCode) {
		TransitionCommandExecution commandExecution = getCommandExecutionWithLock(id);
		commandExecution.setExitCode(exitCode);
		transitionCommandExecutionRepository.saveAndFlush(commandExecution);
	}

	@Transactional(propagation = Propagation.REQUIRES_NEW)
	public void appendLogContents(Long id, String outputLogContent, String errorLogContent) {
		TransitionCommandExecution commandExecution = getCommandExecutionWithLock(id);

		// This is a null-safe append: a stored null counts as empty and a null argument adds
		// nothing, so stored "ab" plus "c" gives "abc". The lock taken above keeps concurrent
		// appends from losing each other's text.
		commandExecution.setOutputContent(StringUtils.defaultString(commandExecution.getOutputContent()) +
				StringUtils.defaultString(outputLogContent));
		commandExecution.setErrorContent(StringUtils.defaultString(commandExecution.getErrorContent()) +
				StringUtils.defaultString(errorLogContent));

		transitionCommandExecutionRepository.saveAndFlush(commandExecution);
	}

	@Override
	@Transactional(readOnly = true)
	public TransitionCommandExecution getCommandExecution(Long id) {
		// A plain lookup with no lock; a missing id throws the not-found exception.
		return transitionCommandExecutionRepository.findById(id).orElseThrow(
			() -> new TransitionCommandExecutionNotFoundException(id));
	}
	/**
	 * Find {@link TransitionCommandExecution} with a pessimistic write lock, so that concurrent updates
	 * of the same execution don't conflict.
	 */
	private TransitionCommandExecution getCommandExecutionWithLock(Long commandExecutionId) {
		return transitionCommandExecutionRepository.findByIdWithLock(commandExecutionId).orElseThrow(
				() -> new TransitionCommandExecutionNotFoundException(commandExecutionId));
	}

	@Transactional(readOnly = true)
	public JobKey publishReplicationManagerPolicyStatusJob(ReplicationManagerPolicyStatusJobTask replicationPolicyStatusTask) {
		// The random UUID gives every call a new key, so repeated publishes for the same execution
		// id never collide.
		String jobKeyName =
				TRANSITION_EXECUTION_KEY_FORM.formatted(replicationPolicyStatusTask.getExecutionCommandId(),
						UUID.randomUUID().toString());
		JobDataMap jobDataMap = new JobDataMap();
		jobDataMap.put("replicationPolicyStatusJobTask", replicationPolicyStatusTask);

		// The job joins the group named after the parent job's key.
		JobKey jobKey = JobKey.jobKey(jobKeyName, replicationPolicyStatusTask.getParentJobKeyName());
		// The key is set before the event is published, so the task carries its own key when the
		// job runs.
		replicationPolicyStatusTask.setJobKey(jobKey);

		JobDescriptor jobDescriptor =
				JobDescriptor.builder()
						.jobKey(jobKey)
						.jobDataMap(jobDataMap)
						.jobClass(ReplicationManagerPolicyStatusJob.class)
						.startDelayInSeconds(replicationPolicyStatusTask.getDelayInSeconds())
						.build();
		// Starting the job is left to listeners of StartJob events. The returned key lets the
		// caller refer to that job.
		applicationEventPublisher.publishEvent(
				StartJob.builder()
						.jobDescriptor(jobDescriptor)
						.source(replicationPolicyStatusTask)
						.build());
		return jobKey;
	}

	/**
	 * Input for createCommandExecution; the enclosing service reads its private fields directly.
	 */
	@AllArgsConstructor
	@Builder
	public static class CreateTransitionCommandExecution {
		private Long transitionStepId;
		private Long commandId;
		private String outputFile;
		private String errorFile;
		private Long pid;
	}
}
