/*
 * Runs one cluster command execution from start to finish and keeps its stored record and
 * published state up to date. performClusterCommand waits for the execution record to exist and
 * marks it IN_PROGRESS. It then loads the command definition matching the subclass's
 * getClusterClassId and runs its items, either as Ansible commands built from path-variable
 * templates or as Java commands. The combined exit codes decide whether the final state is
 * COMPLETED or FAILED. Sub-job callbacks reach updateClusterCommand, which counts successes and
 * failures per execution id in static maps shared by every executor instance.
 */
package com.wellerix.migration.cma.master.core.commands.executions;

import com.wellerix.migration.cma.master.commons.commands.ClusterCommandExecutionProvider;
import com.wellerix.migration.cma.master.commons.context.SourceContextManager;
import com.wellerix.migration.cma.master.commons.domain.commands.ClusterCommand;
import com.wellerix.migration.cma.master.commons.domain.commands.ClusterCommandExecution;
import com.wellerix.migration.cma.master.commons.domain.commands.ClusterCommandExecutionState;
import com.wellerix.migration.cma.master.commons.domain.commands.ClusterCommandItem;
import com.wellerix.migration.cma.master.commons.domain.commands.CommandExecution;
import com.wellerix.migration.cma.master.commons.server_actions.ClusterCommandServerAction;
import com.wellerix.migration.cma.master.commons.server_actions.ServerActionFactory;
import com.wellerix.migration.cma.master.commons.server_actions.ServerActionType;
import com.wellerix.migration.cma.master.commons.server_actions.ServerActionUtils;
import com.wellerix.migration.cma.master.commons.transitions.commands.AbstractCommandExecutor;
import com.wellerix.migration.cma.master.commons.transitions.commands.CommandExecutionException;
import com.wellerix.migration.cma.master.commons.utils.PathUtils;
import com.wellerix.migration.cma.master.core.commands.ClusterCommandService;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.experimental.SuperBuilder;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.commons.text.StringSubstitutor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.annotation.Transactional;

import static com.wellerix.migration.cma.master.commons.domain.commands.ClusterCommandExecutionState.CANCELED;
import static com.wellerix.migration.cma.master.commons.domain.commands.ClusterCommandExecutionState.COMPLETED;
import static com.wellerix.migration.cma.master.commons.domain.commands.ClusterCommandExecutionState.FAILED;
import static com.wellerix.migration.cma.master.commons.domain.commands.ClusterCommandExecutionState.IN_PROGRESS;
import static java.util.Optional.ofNullable;

@SuperBuilder
public abstract class BaseClusterCommandExecutor extends AbstractCommandExecutor {

    private static final Logger LOGGER = LoggerFactory.getLogger(BaseClusterCommandExecutor.class);
    /**
     * Milliseconds slept between two existence checks of the execution record.
     */
    private static final long CLUSTER_COMMAND_CHECK_INTERVAL = 1000;
    /**
     * Number of existence checks before giving up; with the interval this bounds the wait at 10 ×
     * 1000 = 10000 ms, the figure quoted in the error message.
     */
    private static final int CLUSTER_COMMAND_CHECK_COUNT = 10;

    private final ClusterCommandExecutionProvider clusterCommandExecutionProvider;
    private final ClusterCommandService clusterCommandService;
    private final ServerActionFactory serverActionFactory;
    private final ObjectMapper objectMapper;

    /**
     * Supplies the execution id used in every provider call and the root directory used for path
     * substitution; every method here dereferences it, so it must be set before any of them runs.
     */
    private ClusterCommandExecutionKey clusterCommandExecutionKey;
    /**
     * Time of the last state publish; performClusterCommand seeds it so that publishCurrentState
     * can throttle from the start of the run.
     */
    private LocalDateTime lastPublishTime;
    private SourceContextManager sourceContextManager;

    /**
     * Keyed by execution id and static, so counts survive across calls and instances until a
     * terminal state removes them; the concurrent maps let callbacks from several threads share
     * them.
     */
    private static final Map<Long, AtomicInteger> NUM_OF_SUCCEED_SUB_JOBS = new java.util.concurrent.ConcurrentHashMap<>();
    private static final Map<Long, AtomicInteger> NUM_OF_FAILED_SUB_JOBS = new java.util.concurrent.ConcurrentHashMap<>();

    /**
     * Selects which stored ClusterCommand definition applies, together with the execution's
     * cluster type id and command type.
     */
    public abstract String getClusterClassId();

    /**
     * The InterruptedException branch can only come from the polling sleep, since that is the only
     * call in the try block that declares it.
     */
    public void performClusterCommand() throws CommandExecutionException {
        lastPublishTime = LocalDateTime.now();
        try {
            final boolean clusterCommandExists = waitForClusterCommand(clusterCommandExecutionKey.clusterCommandExecutionId());
            if (!clusterCommandExists) {
                throw new CommandExecutionException("Cluster command with id %d doesn't exist after %d ms".formatted(clusterCommandExecutionKey.clusterCommandExecutionId(), CLUSTER_COMMAND_CHECK_COUNT * CLUSTER_COMMAND_CHECK_INTERVAL));
            }

            // Written before the cancellation check, so an execution cancelled in the meantime is
            // detected by the re-read on the next line and the run stops before any item executes.
            clusterCommandExecutionProvider.updateClusterCommandExecution(clusterCommandExecutionKey.clusterCommandExecutionId(), IN_PROGRESS, null,  null);
            final ClusterCommandExecutionState clusterCommandExecutionState = clusterCommandExecutionProvider.getClusterCommandExecutionState(clusterCommandExecutionKey.clusterCommandExecutionId());
            if (clusterCommandExecutionState == CANCELED) {
                LOGGER.info("Execution of ClusterCommand(id={}) aborted!", clusterCommandExecutionKey.clusterCommandExecutionId());
                return;
            }
            final ClusterCommandExecution clusterCommandExecution = clusterCommandExecutionProvider.getCommandExecution(clusterCommandExecutionKey.clusterCommandExecutionId());
            final ClusterCommand clusterCommand = clusterCommandService.getClusterCommand(clusterCommandExecution.getClusterTypeId(), clusterCommandExecution.getCommandType(), getClusterClassId());
            clusterCommandExecutionProvider.appendLogContents(clusterCommandExecutionKey.clusterCommandExecutionId(), "Preparing to Start, collecting data...\n", null);
            clusterCommandExecutionProvider.publishCommandExecutionState(clusterCommandExecutionKey.clusterCommandExecutionId());
            // Points the shared source context at the execution's managed cluster before any item
            // runs, so the commands act on that cluster.
            sourceContextManager.updateSourceContext(clusterCommandExecution.getManagedClusterId());

            final List<Integer> exitCodes = new ArrayList<>();
            switch (clusterCommand.getClusterCommandType().getExecutor()) {
                case ANSIBLE:
                    exitCodes.addAll(invokePerformAnsibleCommand(clusterCommand));
                    break;
                case JAVA:
                    exitCodes.addAll(invokePerformJavaCommand(clusterCommand));
                    break;
                default:
                    throw new CommandExecutionException("Unsupported ClusterCommandType: %s".formatted(clusterCommand.getClusterCommandType()));
            }

            // An empty list also passes allMatch, so a command with no items ends COMPLETED. A
            // cancelled run keeps the CANCELED that the job's interrupt wrote.
            final boolean completed = exitCodes.stream().allMatch(value -> value == 0);
            // The inherited isAborted flag skips both the final state write and, in the finally
            // block, the last publish.
            if (isAborted) {
                return;
            }
            // On the Ansible path a non-zero exit code throws instead of being collected, so
            // FAILED is written here only when a Java item reports failed jobs or an exit code
            // above zero.
            clusterCommandExecutionProvider.updateClusterCommandExecution(clusterCommandExecutionKey.clusterCommandExecutionId(), completed ? COMPLETED : FAILED, null, null);
            LOGGER.info("Execution of the source command completed with {}", (completed ? "success" : "failure"));
        } catch (CommandExecutionException | RuntimeException e) {
            LOGGER.error("An error occurred while performing the source command!", e);
            // Failures of a run already CANCELED are logged but swallowed, leaving the cancelled
            // state and log untouched; otherwise the root cause goes to the log, the full stack
            // trace goes to the error part, the state becomes FAILED and the exception is rethrown
            // wrapped.
            if (clusterCommandExecutionProvider.getClusterCommandExecutionState(clusterCommandExecutionKey.clusterCommandExecutionId()) != CANCELED) {
                clusterCommandExecutionProvider.appendLogContents(clusterCommandExecutionKey.clusterCommandExecutionId(), "%nERROR: %s%n".formatted(ExceptionUtils.getRootCauseMessage(e)), ExceptionUtils.getStackTrace(e));
                clusterCommandExecutionProvider.updateClusterCommandExecution(clusterCommandExecutionKey.clusterCommandExecutionId(), ClusterCommandExecutionState.FAILED, null, null);
                clusterCommandExecutionProvider.publishCommandExecutionState(this.clusterCommandExecutionKey.clusterCommandExecutionId());
                throw new CommandExecutionException("An error occurred while performing the source command ", e);
            }
        } catch (InterruptedException e) {
            // An interrupt while waiting for the record counts as cancellation; the interrupt flag
            // is restored afterwards so callers up the stack still see it.
            clusterCommandExecutionProvider.updateClusterCommandExecution(clusterCommandExecutionKey.clusterCommandExecutionId(), CANCELED, null, null);
            clusterCommandExecutionProvider.publishCommandExecutionState(clusterCommandExecutionKey.clusterCommandExecutionId());
            Thread.currentThread().interrupt();
        } finally {
            // Runs on every exit that is not an abort, so the failure path publishes twice: once
            // in the catch block and once here.
            if (!isAborted) {
                LOGGER.debug("publishing the final state of the source command execution");
                clusterCommandExecutionProvider.publishCommandExecutionState(this.clusterCommandExecutionKey.clusterCommandExecutionId());
            }
        }
    }

    private List<Integer> invokePerformAnsibleCommand(ClusterCommand clusterCommand) throws CommandExecutionException {
        // Generating the Ansible inputs yields the execution whose inventory and extra-vars file
        // paths feed the substitution values; Map.of rejects null values, so both paths must be
        // set.
        final ClusterCommandExecution clusterCommandExecution = clusterCommandExecutionProvider.generateCommandAnsible(clusterCommandExecutionKey.clusterCommandExecutionId());
        final Map<String, String> commonValues = Map.of(
                PathUtils.PathVariables.PATH_TO_SOURCE_INVENTORY_INI.value, clusterCommandExecution.getInventoryFilePath(),
                PathUtils.PathVariables.PATH_TO_SOURCE_EXTRA_VARS_JSON.value, clusterCommandExecution.getExtraVarsFilePath()
        );
        final Map<String, String> clusterVars = getClusterSpecificVars(clusterCommandExecution);
        // Merges the common paths, the subclass's variables and the execution's own JSON vars;
        // Collectors.toMap throws IllegalStateException on a repeated key, so the three sources
        // must not share a name.
        final Map<String, String> additionalValues = Stream.concat(Stream.concat(commonValues.entrySet().stream(), clusterVars.entrySet().stream()), getVars(clusterCommandExecution).entrySet().stream())
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
        final List<Integer> exitCodes = new ArrayList<>();

        // Items run in list order, each framed by its own pre- and post-server actions; the first
        // failure stops the loop because it throws.
        for (ClusterCommandItem clusterCommandItem : clusterCommand.getClusterCommandItems()) {
            final List<ClusterCommandServerAction> sourceCommandItemServerActions = serverActionFactory.createClusterServerActions(clusterCommandItem.getServerActions(), ClusterCommandServerAction.class);
            performPreServerActions(sourceCommandItemServerActions, clusterCommandExecution);
            // Copied per item so that one item's tags never leak into the next item's substitution
            // values.
            final Map<String, String> itemValues = new HashMap<>(additionalValues);
            // A blank or null tags string leaves the tags variable undefined for this item.
            if (StringUtils.isNoneBlank(clusterCommandItem.getTags())) {
                itemValues.put(PathUtils.PathVariables.TAGS.value, clusterCommandItem.getTags());
            }
            final StringSubstitutor pathVariableSubstitutor = PathUtils.getPathVariableSubstitutor(clusterCommandExecutionKey.cmaRootDir(), null, null, clusterCommand.getCommandDir(), itemValues);
            final String command = pathVariableSubstitutor.replace(clusterCommandItem.getCommandTemplate());
            // The same substitutor is handed on, so variables can be resolved again inside the
            // inherited Ansible runner.
            final int exitCode = super.performAnsibleCommand(command, pathVariableSubstitutor);

            // Throwing here skips the item's post-actions and all later items, so the returned
            // list only ever holds zeros.
            if (exitCode != 0) {
                throw new CommandExecutionException("Command '%s' returned with exitCode: %d ".formatted(command, exitCode));
            }
            performPostServerActions(sourceCommandItemServerActions, clusterCommandExecution);
            exitCodes.add(exitCode);
        }
        return exitCodes;
    }

    /**
     * After each item the execution is re-read, because the Java command reports its outcome
     * through the stored record rather than a return value.
     */
    private List<Integer> invokePerformJavaCommand(final  ClusterCommand clusterCommand) {
        final List<Integer> exitCodes = new ArrayList<>();
        for (ClusterCommandItem clusterCommandItem : clusterCommand.getClusterCommandItems()) {
            super.performJavaCommand(clusterCommandItem.getCommandTemplate());
            final ClusterCommandExecution clusterCommandExecution = clusterCommandExecutionProvider.getCommandExecution(clusterCommandExecutionKey.clusterCommandExecutionId());
            // The larger of failed-job count and exit code, with null counted as 0; for example 2
            // failed jobs and a null exit code give 2, which is recorded and stops the loop before
            // the remaining items.
            final int currentExitCode = Math.max(
                    ofNullable(clusterCommandExecution.getNumOfFailedJobs()).orElse(0),
                    ofNullable(clusterCommandExecution.getExitCode()).orElse(0)
            );
            exitCodes.add(currentExitCode);
            if (currentExitCode > 0) {
                break;
            }
        }
        return exitCodes;
    }

    /**
     * Returns extra substitution values for Ansible templates; its keys must not repeat those of
     * the path values or the execution vars.
     */
    protected abstract Map<String, String> getClusterSpecificVars(final CommandExecution commandExecution);

    /**
     * Reads the stored vars as a flat JSON object of string pairs; null vars yield an empty map
     * and unparsable JSON is wrapped as a CommandExecutionException.
     */
    private Map<String, String> getVars(final ClusterCommandExecution clusterCommandExecution) throws CommandExecutionException {
        if (clusterCommandExecution.getVars() == null) {
            return Collections.emptyMap();
        }
        try {
            return objectMapper.readValue(
                    clusterCommandExecution.getVars(), new TypeReference<Map<String, String>>() {
                }
            );
        } catch (JsonProcessingException e) {
            throw new CommandExecutionException(e);
        }
    }

    /**
     * Only actions of type PRE_ACTION run here, before the item's command.
     */
    private void performPreServerActions(final List<ClusterCommandServerAction> sourceServerActions, final ClusterCommandExecution clusterCommandExecution) throws CommandExecutionException {
        final List<ClusterCommandServerAction> serverActions = ServerActionUtils.filterServerActions(sourceServerActions, ServerActionType.PRE_ACTION);
        performServerActions(serverActions, clusterCommandExecution);
    }

    /**
     * Runs only after a zero exit code, since a failed item throws before reaching its
     * post-actions.
     */
    private void performPostServerActions(final List<ClusterCommandServerAction> sourceServerActions, final ClusterCommandExecution clusterCommandExecution) throws CommandExecutionException {
        final List<ClusterCommandServerAction> serverActions = ServerActionUtils.filterServerActions(sourceServerActions, ServerActionType.POST_ACTION);
        performServerActions(serverActions, clusterCommandExecution);
    }

    /**
     * Actions run in list order and the first one to throw stops the rest; any exception, checked
     * or not, is wrapped as a CommandExecutionException.
     */
    private void performServerActions(final List<ClusterCommandServerAction> serverActions, final ClusterCommandExecution clusterCommandExecution) throws CommandExecutionException {

        try {
            for (ClusterCommandServerAction serverAction : serverActions) {
                serverAction.performServerAction(clusterCommandExecution);
            }
        } catch (Exception e) {
            throw new CommandExecutionException("An error occurred while performing server actions", e);
        }
    }

    /**
     * Called by the inherited command runner to store the launched command, its process id and its
     * output and error files on this execution's record.
     */
    @Override
    protected ClusterCommandExecution createOrUpdateCommandExecutionEntry(String command, File outputFile, File errorFile, Long pid) {
        return clusterCommandExecutionProvider.updateClusterCommandExecution(clusterCommandExecutionKey.clusterCommandExecutionId(), command, pid, outputFile, errorFile);
    }

    @Override
    protected void publishCurrentState() {
        // Throttles partial publishes: only when at least PUBLISH_CURRENT_STATE_DURATION whole
        // seconds have passed since the last one does it publish and reset the timer. If the
        // threshold were 5, a call 3 seconds after the last publish does nothing.
        final Duration duration = Duration.between(lastPublishTime, LocalDateTime.now());
        if (duration.getSeconds() >= PUBLISH_CURRENT_STATE_DURATION) {
            lastPublishTime = LocalDateTime.now();
            clusterCommandExecutionProvider.publishCommandExecutionState(clusterCommandExecutionKey.clusterCommandExecutionId());
            LOGGER.debug("published the partial state of the source command execution");
        }
    }

    /**
     * Entry point for sub-job and final-state reports. Each call updates the per-execution
     * counters, then writes the log text and the current counts through the private overload.
     */
    @Transactional
    public CommandExecution updateClusterCommand(String message, ClusterCommandExecutionState state) {
        CommandExecution commandExecution = null;
        // putIfAbsent makes the first report for an id create its counters and leaves later
        // reports' counts intact.
        NUM_OF_SUCCEED_SUB_JOBS.putIfAbsent(clusterCommandExecutionKey.clusterCommandExecutionId(), new AtomicInteger(0));
        NUM_OF_FAILED_SUB_JOBS.putIfAbsent(clusterCommandExecutionKey.clusterCommandExecutionId(), new AtomicInteger(0));
        // States outside these cases, such as IN_PROGRESS, change no counter but still write the
        // unchanged counts.
        switch (state) {
            case COMPLETED:
            case SUB_COMMAND_COMPLETED:
                NUM_OF_SUCCEED_SUB_JOBS.get(clusterCommandExecutionKey.clusterCommandExecutionId()).incrementAndGet();
                break;
            case FAILED:
            case SUB_COMMAND_FAILED:
            case CANCELED:
            case SUB_COMMAND_CANCELED:
                NUM_OF_FAILED_SUB_JOBS.get(clusterCommandExecutionKey.clusterCommandExecutionId()).incrementAndGet();
                break;
        }

        // A failed write is logged and the method returns null instead of throwing, so callers
        // must handle a null result.
        try {
            commandExecution = updateClusterCommand(
                    clusterCommandExecutionKey.clusterCommandExecutionId(),
                    message,
                    state,
                    NUM_OF_SUCCEED_SUB_JOBS.get(clusterCommandExecutionKey.clusterCommandExecutionId()).get(),
                    NUM_OF_FAILED_SUB_JOBS.get(clusterCommandExecutionKey.clusterCommandExecutionId()).get()
            );
        } catch (Exception e) {
            LOGGER.error("Failed to update cluster command execution", e);
        } finally {
            // the sub-job counters of an execution are dropped once it reaches a terminal state
            if (state == ClusterCommandExecutionState.COMPLETED
                    || state == ClusterCommandExecutionState.FAILED
                    || state == ClusterCommandExecutionState.CANCELED) {
                NUM_OF_SUCCEED_SUB_JOBS.remove(clusterCommandExecutionKey.clusterCommandExecutionId());
                NUM_OF_FAILED_SUB_JOBS.remove(clusterCommandExecutionKey.clusterCommandExecutionId());
            }
        }

        return commandExecution;
    }
    /**
     * Turns one report into a log append followed by a record update.
     */
    private CommandExecution updateClusterCommand(Long sourceCommandExecutionId, String messageContent, ClusterCommandExecutionState state, Integer numOfSucceedJobs, Integer numOfFailedJobs) {
        // Line breaks are stripped so that one message stays on one debug log line.
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Update source command #{} '{}' message: {}", sourceCommandExecutionId, state, messageContent.replaceAll("[\n\r]+", ""));
        }

        // Only failure and cancellation states copy the message into the error part of the log.
        final String errorMessage =  switch (state) {
            case FAILED, SUB_COMMAND_FAILED, CANCELED, SUB_COMMAND_CANCELED -> messageContent;
            default -> null;
        };

        // Sub-command states are never written as the execution's state; null is passed in their
        // place, while the counts are still written.
        final ClusterCommandExecutionState commandState = switch (state) {
            case SUB_COMMAND_COMPLETED, SUB_COMMAND_FAILED, SUB_COMMAND_CANCELED -> null;
            default -> state;
        };

        clusterCommandExecutionProvider.appendLogContents(sourceCommandExecutionId, messageContent, errorMessage);
        return clusterCommandExecutionProvider.updateClusterCommandExecution(sourceCommandExecutionId, commandState, numOfSucceedJobs, numOfFailedJobs);
    }

    /**
     * The do-while checks before sleeping, but it also sleeps after the tenth failed check, so a
     * missing record costs ten checks and about 10 seconds before false is returned.
     */
    private boolean waitForClusterCommand(final Long clusterCommandExecutionId) throws InterruptedException {
        int counter = 0;
        do {
            if (clusterCommandExecutionProvider.checkClusterCommandExecution(clusterCommandExecutionId)) {
                return true;
            }
            counter++;
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Cluster command with id %d not found after %d attempt(s)".formatted(clusterCommandExecutionId, counter));
            }
            Thread.sleep(CLUSTER_COMMAND_CHECK_INTERVAL);
        } while (counter < CLUSTER_COMMAND_CHECK_COUNT);

        return false;
    }
}
