/*
 * Runs one cluster command execution from start to end, with subclasses supplying the cluster
 * class id and cluster-specific variables. performClusterCommand polls until the execution record
 * exists and marks it IN_PROGRESS. It then generates its Ansible files and stops if the record is
 * already CANCELED. Otherwise it builds a path substitutor from the command directory and the
 * merged variables, and runs each command item between that item's pre and post server actions.
 * The overridden AbstractCommandExecutor hooks read the clusterCommandExecutionId field set at the
 * start of that run, and lastPublishTime throttles partial publishes. interruptClusterCommand
 * marks an execution CANCELED and kills its process, after which the failure handling in
 * performClusterCommand stays silent for it.
 */
package com.wellerix.migration.cma.core.commands.executions;

import com.wellerix.migration.cma.commons.ApplicationProperties;
import com.wellerix.migration.cma.commons.commands.CommandExecutionProvider;
import com.wellerix.migration.cma.commons.credentials.VaultConfigProvider;
import com.wellerix.migration.cma.commons.domain.commands.ClusterCommand;
import com.wellerix.migration.cma.commons.domain.commands.ClusterCommandExecution;
import com.wellerix.migration.cma.commons.domain.commands.ClusterCommandExecutionState;
import com.wellerix.migration.cma.commons.domain.commands.ClusterCommandItem;
import com.wellerix.migration.cma.commons.server_actions.ClusterCommandServerAction;
import com.wellerix.migration.cma.commons.server_actions.ServerActionFactory;
import com.wellerix.migration.cma.commons.server_actions.ServerActionType;
import com.wellerix.migration.cma.commons.server_actions.ServerActionUtils;
import com.wellerix.migration.cma.commons.transitions.commands.AbstractCommandExecutor;
import com.wellerix.migration.cma.commons.transitions.commands.CommandExecution;
import com.wellerix.migration.cma.commons.transitions.commands.CommandExecutionException;
import com.wellerix.migration.cma.commons.utils.PathUtils;
import com.wellerix.migration.cma.core.commands.ClusterCommandService;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.commons.text.StringSubstitutor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.annotation.Transactional;

/**
 * C is the persisted execution type and S the server action type bound to it, so actions built for
 * a command item receive the same execution object.
 */
public abstract class ClusterCommandExecutor<C extends ClusterCommandExecution, S extends ClusterCommandServerAction<C>>
		extends AbstractCommandExecutor {

	private static final Logger LOGGER = LoggerFactory.getLogger(ClusterCommandExecutor.class);

	/**
	 * Delay in milliseconds between existence checks; with CLUSTER_COMMAND_CHECK_COUNT of 10 the
	 * wait reported in the error is 10 * 1000 = 10000 ms.
	 */
	private static final long CLUSTER_COMMAND_CHECK_INTERVAL = 1000L;

	/**
	 * Number of failed existence checks after which waitForClusterCommand gives up.
	 */
	private static final int CLUSTER_COMMAND_CHECK_COUNT = 10;

	/**
	 * Handed to serverActionFactory so that the actions it creates are of type S.
	 */
	private final Class<S> commandExecutionClass;

	private final CommandExecutionProvider<C> commandExecutionProvider;

	private final ClusterCommandService clusterCommandService;

	private final ServerActionFactory serverActionFactory;

	private final ObjectMapper objectMapper;

	/**
	 * Per-run state set by performClusterCommand and read by the catch block, the finally block
	 * and both overridden hooks; concurrent runs on one instance would overwrite it.
	 */
	private Long clusterCommandExecutionId;

	/**
	 * Starts at construction time, so the first partial publish can only happen once
	 * PUBLISH_CURRENT_STATE_DURATION seconds have passed since the executor was created.
	 */
	private LocalDateTime lastPublishTime = LocalDateTime.now();

	public ClusterCommandExecutor(
			CommandExecutionProvider<C> commandExecutionProvider,
			Class<S> commandExecutionClass,
			ApplicationProperties applicationProperties,
			ClusterCommandService clusterCommandService,
			ServerActionFactory serverActionFactory,
			ObjectMapper objectMapper,
			@Nullable VaultConfigProvider vaultConfigProvider) {
		super(commandExecutionProvider, applicationProperties.getAnsible(), vaultConfigProvider);
		this.commandExecutionClass = commandExecutionClass;
		this.commandExecutionProvider = commandExecutionProvider;
		this.clusterCommandService = clusterCommandService;
		this.serverActionFactory = serverActionFactory;
		this.objectMapper = objectMapper;
	}

	/**
	 * Used with the execution's cluster type and command type to select the ClusterCommand
	 * definition.
	 */
	public abstract String getClusterClassId();

	/**
	 * Method will perform the command by executing script and execution server actions before
	 * and after the command.
	 *
	 * @param cmaRootDir - is used to build paths
	 * @param clusterCommandExecutionId - the id of the cluster command execution
	 */
	public void performClusterCommand(String cmaRootDir, Long clusterCommandExecutionId) throws CommandExecutionException {
		try {
			// Assigned first because every later step, including the catch and finally blocks,
			// addresses the execution through this field.
			this.clusterCommandExecutionId = clusterCommandExecutionId;

			// The record may not be visible yet when the job starts, so this polls before any
			// state update is attempted.
			boolean clusterCommandExists = waitForClusterCommand(clusterCommandExecutionId);
			if (!clusterCommandExists) {
				throw new CommandExecutionException("Cluster command with id %d doesn't exist after %d ms"
						.formatted(clusterCommandExecutionId, CLUSTER_COMMAND_CHECK_COUNT * CLUSTER_COMMAND_CHECK_INTERVAL));
			}

			// update the status of the cluster command execution to track the job
			commandExecutionProvider.updateClusterCommandExecutionState(clusterCommandExecutionId, ClusterCommandExecutionState.IN_PROGRESS);

			// generate the Ansible files for the command execution
			commandExecutionProvider.generateCommandAnsible(clusterCommandExecutionId);

			// if the state of the execution is already marked as CANCELED then after generating the
			// Ansible files we have to stop
			ClusterCommandExecutionState clusterCommandExecutionState = commandExecutionProvider.getClusterCommandExecutionState(clusterCommandExecutionId);
			// The check comes after Ansible generation, so a cancellation that arrives earlier
			// still leaves the generated files in place.
			if (clusterCommandExecutionState == ClusterCommandExecutionState.CANCELED) {
				LOGGER.info("Execution of ClusterCommand(id={}) aborted!", clusterCommandExecutionId);
				// Returning from inside try still runs the finally block, so the CANCELED state is
				// published.
				return;
			}

			// get the cluster command execution entry
			C clusterCommandExecution = commandExecutionProvider.getCommandExecution(clusterCommandExecutionId);
			ClusterCommand clusterCommand = clusterCommandService.getClusterCommand(
					clusterCommandExecution.getClusterTypeId(),
					clusterCommandExecution.getCommandType(),
					getClusterClassId());

			Map<String, String> clusterVars = getClusterSpecificVars(clusterCommandExecution);
			// Map.of rejects null values, so a missing inventory or extra-vars path throws here
			// and the catch block marks the execution FAILED.
			Map<String, String> commonValues = Map.of(
					PathUtils.PathVariables.PATH_TO_SOURCE_INVENTORY_INI.name, clusterCommandExecution.getInventoryFilePath(),
					PathUtils.PathVariables.PATH_TO_SOURCE_EXTRA_VARS_JSON.name, clusterCommandExecution.getExtraVarsFilePath()
			);
			// Collectors.toMap throws IllegalStateException on duplicate keys, so a key present in
			// both the cluster-specific vars and the JSON vars fails the run rather than one value
			// overriding the other.
			Map<String, String> additionalValues = Stream.concat(
							Stream.concat(commonValues.entrySet().stream(), clusterVars.entrySet().stream()),
							getVars(clusterCommandExecution).entrySet().stream()
					)
					.collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));

			// build the path variable substitutor from the root dir, the command dir and the additional values
			StringSubstitutor pathVariableSubstitutor = PathUtils.getPathVariableSubstitutor(
					cmaRootDir,
					null,
					null,
					clusterCommand.getCommandDir(),
					additionalValues);

			// then run the command itself
			List<Integer> exitCodes = new ArrayList<>();
			// Items run in list order; the server actions are created fresh for each item from
			// that item's own definitions.
			for (ClusterCommandItem clusterCommandItem : clusterCommand.getClusterCommandItems()) {
				// construct list of server actions for this source command item
				List<S> sourceCommandItemServerActions = serverActionFactory
						.createClusterServerActions(clusterCommandItem.getServerActions(), commandExecutionClass);

				// execute the pre-action annotated server actions assigned for this cluster command item
				performPreServerActions(sourceCommandItemServerActions, clusterCommandExecution);

				// then run this clusterCommandItem
				String command = pathVariableSubstitutor.replace(clusterCommandItem.getCommandTemplate());
				// The substitutor is passed on as well, so the inherited runner can resolve the
				// same path variables.
				int exitCode = super.performCommand(command, pathVariableSubstitutor);
				// A nonzero exit aborts the remaining items; the thrown exception reaches the
				// catch block, which records the error and sets FAILED.
				if (exitCode != 0) {
					throw new CommandExecutionException(
							"command '%s' returned with exitCode: %d ".formatted(command, exitCode));
				}

				// execute the post-action annotated server actions assigned for this cluster command item
				performPostServerActions(sourceCommandItemServerActions, clusterCommandExecution);

				exitCodes.add(exitCode);
			}

			// Any nonzero code has already thrown, so exitCodes holds only zeros here and
			// completed is true whenever the loop finishes, including when there are no items.
			boolean completed = exitCodes.stream().allMatch( value -> value == 0);

			// mark the command execution with the result
			commandExecutionProvider.updateClusterCommandExecutionState(
					clusterCommandExecutionId,
					completed ? ClusterCommandExecutionState.COMPLETED : ClusterCommandExecutionState.FAILED);
			LOGGER.info("execution of the source command completed with {}", completed ? "success" : "failure");
		} catch (Exception e) {
			LOGGER.error("An error occurred while performing the source command!", e);

			// For a CANCELED execution the exception is only logged: no log text is appended, the
			// state stays CANCELED and the method returns normally.
			if (commandExecutionProvider.getClusterCommandExecutionState(clusterCommandExecutionId)
					!= ClusterCommandExecutionState.CANCELED) {
				// append the error message to the content of the log
				commandExecutionProvider.appendLogContents(
						clusterCommandExecutionId,
						"..Failed\nERROR: %s\n".formatted(ExceptionUtils.getRootCauseMessage(e)),
						ExceptionUtils.getStackTrace(e));

				// mark the command execution state as failed
				commandExecutionProvider.updateClusterCommandExecutionState(
						clusterCommandExecutionId, ClusterCommandExecutionState.FAILED);
				// Rethrown after the state update so the caller, the Quartz job, also sees the
				// failure.
				throw new CommandExecutionException("An error occurred while performing the source command ", e);
			}
		} finally {
			LOGGER.debug("publishing the final state of the source command execution");
			// Runs on every path, including the canceled return and a failed existence wait, so
			// listeners always get the final state.
			commandExecutionProvider.publishCommandExecutionState(clusterCommandExecutionId);
		}
	}

	protected abstract Map<String, String> getClusterSpecificVars(ClusterCommandExecution clusterCommandExecution);

	/**
	 * Parses the execution's optional JSON vars into a string map, with null giving an empty map;
	 * malformed JSON is wrapped in CommandExecutionException and fails the run.
	 */
	private Map<String, String> getVars(ClusterCommandExecution clusterCommandExecution) throws CommandExecutionException {
		if (clusterCommandExecution.getVars() == null) {
			return Collections.emptyMap();
		}

		try {
			// The anonymous TypeReference takes its target type from the return type, Map<String,
			// String>.
			return objectMapper.readValue(
					clusterCommandExecution.getVars(),
					new TypeReference<>() {
					});
		} catch (JsonProcessingException e) {
			throw new CommandExecutionException(e);
		}
	}

	/**
	 * Runs only the actions typed PRE_ACTION, before the item's command is started.
	 */
	private void performPreServerActions(List<S> sourceServerActions, C clusterCommandExecution) {
		// perform pre-action annotated server actions assigned for this cluster command
		List<S> serverActions = ServerActionUtils.filterServerActions(sourceServerActions, ServerActionType.PRE_ACTION);
		performServerActions(serverActions, clusterCommandExecution);
	}

	/**
	 * Runs only the actions typed POST_ACTION, and only after the item's command exited with 0.
	 */
	private void performPostServerActions(List<S> sourceServerActions, C clusterCommandExecution) {
		// perform post-action annotated server actions assigned for this cluster command
		List<S> serverActions = ServerActionUtils.filterServerActions(sourceServerActions, ServerActionType.POST_ACTION);
		performServerActions(serverActions, clusterCommandExecution);
	}

	/**
	 * Actions run in list order; an exception from one skips the rest and propagates into
	 * performClusterCommand's failure handling.
	 */
	private void performServerActions(List<S> serverActions, C clusterCommandExecution) {
		for (ClusterCommandServerAction<C> serverAction : serverActions) {
			serverAction.performServerAction(clusterCommandExecution);
		}
	}

	/**
	 * Callback from the inherited runner that stores the command line, process id and output and
	 * error files on the execution named by the field.
	 */
	@Override
	protected CommandExecution createOrUpdateCommandExecutionEntry(
			String command,
			File outputFile,
			File errorFile,
			Long pid) {
		return commandExecutionProvider.updateClusterCommandExecution(
				clusterCommandExecutionId,
				command,
				pid,
				outputFile,
				errorFile);
	}

	/**
	 * Duration.getSeconds truncates, so with the last publish at 10:00:00 a call at 10:00:04.9
	 * counts as 4 seconds and is skipped when the limit is 5, while a call at 10:00:05 publishes
	 * and resets the clock.
	 */
	@Override
	protected void publishCurrentState() {
		// publish the current state only in every 5 seconds at max
		Duration duration = Duration.between(lastPublishTime, LocalDateTime.now());
		if (duration.getSeconds() >= PUBLISH_CURRENT_STATE_DURATION) {
			lastPublishTime = LocalDateTime.now();
			commandExecutionProvider.publishCommandExecutionState(clusterCommandExecutionId);
			LOGGER.debug("published the partial state of the source command execution");
		}
	}

	/**
	 * This method will interrupt the command by marking it as aborted and by killing the command itself
	 *
	 * @param sourceCommandExecutionId - the id of the source command execution
	 */
	@Transactional
	public void interruptClusterCommand(Long sourceCommandExecutionId) throws CommandExecutionException {
		// Works on the id it is given rather than the field, so it can target an execution started
		// elsewhere; the log text is appended before the state changes to CANCELED.
		LOGGER.info("Interrupting source command with id {}", sourceCommandExecutionId);
		String content = "Operation aborted!";
		commandExecutionProvider.appendLogContents(sourceCommandExecutionId, content, content);
		ClusterCommandExecution clusterCommandExecution =
				commandExecutionProvider.updateClusterCommandExecutionState(sourceCommandExecutionId, ClusterCommandExecutionState.CANCELED);

		// The entity returned by the state update is what killProcess receives to locate the
		// running process.
		super.killProcess(clusterCommandExecution);
	}

	/**
	 * Trace: each miss increments counter, logs and sleeps 1000 ms, so the tenth miss returns
	 * false after about 10 s; a thread interrupt during the sleep propagates into
	 * performClusterCommand's catch block.
	 */
	private boolean waitForClusterCommand(Long clusterCommandExecutionId) throws InterruptedException {
		int counter = 0;
		while (true) {
			boolean clusterCommandExecutionExists =
					commandExecutionProvider.checkClusterCommandExecution(clusterCommandExecutionId);
			if (clusterCommandExecutionExists) {
				return true;
			} else {
				LOGGER.debug(
						"Cluster command with id %d not found after %d attempt(s)".formatted(clusterCommandExecutionId, ++counter));
				Thread.sleep(CLUSTER_COMMAND_CHECK_INTERVAL);
				if (counter >= CLUSTER_COMMAND_CHECK_COUNT) {
					return false;
				}
			}
		}
	}
}
