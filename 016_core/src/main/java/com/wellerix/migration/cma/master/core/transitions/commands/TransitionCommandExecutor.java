/*
 * Runs one transition command, either as a Java command template or as an Ansible command with
 * placeholder substitution, and leaves the actual run to AbstractCommandExecutor. Around that run
 * it resolves the transition log file locations and inserts an execution record for each run. It
 * also points the command's last-execution id at that record and publishes the overall transition
 * state at most once per threshold period. The command and the last publish time are per-run
 * fields set at the start of performTransitionCommand. One instance therefore runs one command at
 * a time, and the other methods rely on that call having set them.
 */
package com.wellerix.migration.cma.master.core.transitions.commands;

import com.wellerix.migration.cma.master.commons.ApplicationProperties;
import com.wellerix.migration.cma.master.commons.domain.ExecutorType;
import com.wellerix.migration.cma.master.commons.domain.commands.CommandExecution;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionCommand;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionCommandExecution;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionCommandPK;
import com.wellerix.migration.cma.master.commons.transitions.commands.AbstractCommandExecutor;
import com.wellerix.migration.cma.master.commons.transitions.commands.CommandExecutionException;
import com.wellerix.migration.cma.master.commons.utils.FileUtils;
import com.wellerix.migration.cma.master.core.transitions.state.TransitionStateService;

import java.io.File;
import java.time.Duration;
import java.time.LocalDateTime;

import lombok.Setter;
import lombok.experimental.SuperBuilder;

import org.apache.commons.text.StringSubstitutor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Invokes a {@link TransitionCommand} and manages the lifecycle of
 * the underlying {@link TransitionCommandExecution}.
 */
@SuperBuilder
public class TransitionCommandExecutor extends AbstractCommandExecutor {
	private static final Logger LOGGER = LoggerFactory.getLogger(TransitionCommandExecutor.class);

	/**
	 * Command of the current run; the execution-record methods read its step and command ids from
	 * it.
	 */
	private @Setter TransitionCommand transitionCommand;
	/**
	 * Timestamp of last published state.
	 */
	private LocalDateTime lastPublishTime;
	private final TransitionCommandExecutionService transitionCommandExecutionService;
	private final TransitionCommandService transitionCommandService;
	private final TransitionStateService transitionStateService;
	/**
	 * Returns the exit status from the base executor; a null executor type defaults to ANSIBLE.
	 * Any failure, including one from the run itself, is logged with the command, step and
	 * transition ids and rethrown wrapped in CommandExecutionException.
	 */
	public int performTransitionCommand(TransitionCommand transitionCommand, StringSubstitutor substitutor,
										ExecutorType executorType) throws CommandExecutionException {
		try {
			this.transitionCommand = transitionCommand;
			// Starting the clock here means the first state publish comes no sooner than one
			// threshold period after the run begins.
			this.lastPublishTime = LocalDateTime.now();
			executorType = executorType == null ? ExecutorType.ANSIBLE : executorType;
			return switch (executorType) {
				// JAVA runs the command template and ignores the substitutor; ANSIBLE runs the
				// command text using it.
				case JAVA -> super.performJavaCommand(transitionCommand.getCommandTemplate());
				case ANSIBLE -> super.performAnsibleCommand(transitionCommand.getCommand(), substitutor);
			};
		} catch (Exception e) {
			LOGGER.error("An error occurred while executing the {} transitionCommand of transition-step {} in transition {} !",
					transitionCommand.getCommandId(), transitionCommand.getTransitionStepId(), transitionCommand.getTransitionId());
			throw new CommandExecutionException(e);
		}
	}

	/**
	 * Resolves the stdout log path from the transition-data log settings, with placeholders filled
	 * in by the substitutor.
	 */
	protected File getOutputFile(StringSubstitutor substitutor) {
		File outputFile = FileUtils.getTransitionLogFile(
				substitutor,
				ansibleProperties.getTransitionData().getLog().getOutFileName(),
				ansibleProperties.getTransitionData()
		);
		// A master instance creates no Ansible sandbox for the transition, so the log folder is made
		// here; the process's output is redirected into it.
		outputFile.getParentFile().mkdirs();
		return outputFile;
	}

	/**
	 * Uses the same resolution with the error file name, but unlike the output file it creates no
	 * folder.
	 */
	protected File getErrorFile(StringSubstitutor substitutor) {
		return FileUtils.getTransitionLogFile(
				substitutor,
				ansibleProperties.getTransitionData().getLog().getErrorFileName(),
				ansibleProperties.getTransitionData()
		);
	}

	/**
	 * Inserts a new execution row on each call and attaches the in-memory command to it. It then
	 * records the row's id as the command's last execution, so the command points at its most
	 * recent run.
	 */
	@Override
	protected CommandExecution createOrUpdateCommandExecutionEntry(String command, File outputFile,
																   File errorFile, Long pid) {
		Long transitionStepId = transitionCommand.getTransitionStepId();
		Long commandId = transitionCommand.getCommandId();
		TransitionCommandExecution currentCommandExecution = createTransitionCommandExecution(commandId, outputFile, errorFile, pid, transitionStepId);
		currentCommandExecution.setTransitionCommand(transitionCommand);
		transitionCommandService.updateLastCommandExecutionId(TransitionCommandPK.builder()
				.transitionStepId(transitionStepId).commandId(commandId).build(), currentCommandExecution.getId());
		LOGGER.debug("transitionId: {}, transitionStepId: {}, currentExecutionId: {}, pid = {}", transitionCommand.getTransitionId(),
				transitionStepId, currentCommandExecution.getId(), pid);
		return currentCommandExecution;
	}

	/**
	 * Stores absolute file paths; a null file is stored as a null path.
	 */
	private TransitionCommandExecution createTransitionCommandExecution(Long commandId, File outputFile,
																		File errorFile, Long pid, Long transitionStepId) {
		return transitionCommandExecutionService.createCommandExecution(
				TransitionCommandExecutionService.CreateTransitionCommandExecution.builder()
						.transitionStepId(transitionStepId)
						.commandId(commandId)
						.outputFile(outputFile != null ? outputFile.getAbsolutePath() : null)
						.errorFile(errorFile != null ? errorFile.getAbsolutePath() : null)
						.pid(pid)
						.build());
	}

	/**
	 * Throttles state publishing. If the threshold were 10 seconds, a call 4 seconds after the
	 * last publish would do nothing, while one 12 seconds after would publish and restart the
	 * clock. getSeconds truncates, so 9.9 seconds counts as 9. This needs lastPublishTime, which
	 * performTransitionCommand sets.
	 */
	protected void publishCurrentState() {
		Duration duration = Duration.between(lastPublishTime, LocalDateTime.now());
		if (duration.getSeconds() >= PUBLISH_CURRENT_STATE_DURATION) {
			lastPublishTime = LocalDateTime.now();
			transitionStateService.publishCurrentState();
			LOGGER.debug("publish the partial state of the command execution");
		}
	}

	/**
	 * Ansible data for transitions lives under the transition-data path from the application
	 * properties.
	 */
	protected String getAnsibleDataPath(ApplicationProperties.AnsibleProperties ansibleProperties) {
		return ansibleProperties.getTransitionData().getPath();
	}
}
