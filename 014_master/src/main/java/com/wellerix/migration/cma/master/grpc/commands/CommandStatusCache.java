/*
 * Collects status reports per execution id until a consumer drains them with getAllItems. Each put
 * folds a new report into the stored item. The state moves only along the transitions
 * calculateState allows, and output and error logs are appended. The list form first folds the
 * batch into one status the same way, then merges that status. ConcurrentHashMap.compute keeps
 * each merge atomic for its key.
 */
package com.wellerix.migration.cma.master.grpc.commands;

import com.wellerix.migration.cma.master.commons.domain.commands.ClusterCommandExecutionState;
import com.wellerix.migration.cma.master_agent.v1.CommandStatus;

import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

@Slf4j
@Component
public class CommandStatusCache {

    /**
     * Keyed by execution id. Items are changed in place inside compute.
     */
    private volatile ConcurrentHashMap<Long, CommandStatusCacheItem> cache = new ConcurrentHashMap<>();


    @AllArgsConstructor(access = AccessLevel.PACKAGE)
    @Getter
    public static class CommandStatusCacheItem {
        private final Long executionId;

        private String state;

        private String outputContent;

        private String errorContent;
    }


    /**
     * Trace: for states [IN_PROGRESS, COMPLETED, IN_PROGRESS], the fold starts at IN_PROGRESS and
     * moves to COMPLETED. It then keeps COMPLETED for the last entry and logs a warning.
     */
    public void put(Long executionId, List<CommandStatus> commandStatusList) {
        if (commandStatusList == null || commandStatusList.isEmpty()) {
            log.trace("Received empty command status list for execution ID: {}", executionId);
            return;
        }

        String state = commandStatusList.get(0).getCommandState();
        StringBuilder outputLog = new StringBuilder();
        StringBuilder errorLog = new StringBuilder();
        for (CommandStatus commandStatus : commandStatusList) {
            if (!Objects.equals(commandStatus.getCommandState(), state)) {
                state = calculateState(executionId, commandStatus, state);
            }
            // Blank fragments are skipped. The rest are joined with no separator, in list order.
            if (StringUtils.isNotBlank(commandStatus.getOutputLog())) {
                outputLog.append(commandStatus.getOutputLog());
            }
            if (StringUtils.isNotBlank(commandStatus.getErrorLog())) {
                errorLog.append(commandStatus.getErrorLog());
            }
        }
        put(executionId, CommandStatus.newBuilder()
                .setCommandState(state)
                .setOutputLog(outputLog.toString())
                .setErrorLog(errorLog.toString())
                .build()
        );
    }


    /**
     * A terminal current state (FAILED, COMPLETED or CANCELED) never changes. IN_PROGRESS changes
     * only to a terminal state. Any other current state takes the new state. A refused change is
     * logged and the current state is kept.
     */
    private static String calculateState(Long executionId, CommandStatus commandStatus, String currentState) {
        if (!ClusterCommandExecutionState.FAILED.name().equals(currentState) &&
                !ClusterCommandExecutionState.COMPLETED.name().equals(currentState) &&
                !ClusterCommandExecutionState.CANCELED.name().equals(currentState) &&
                (!ClusterCommandExecutionState.IN_PROGRESS.name().equals(currentState) ||
                        (ClusterCommandExecutionState.FAILED.name().equals(commandStatus.getCommandState()) ||
                                ClusterCommandExecutionState.COMPLETED.name().equals(commandStatus.getCommandState()) ||
                                ClusterCommandExecutionState.CANCELED.name().equals(commandStatus.getCommandState())))) {
            return commandStatus.getCommandState();
        }
        else {
            log.warn("Received command status with different state for execution ID {}: expected {}, got {}",
                    executionId, currentState, commandStatus.getCommandState());
            return currentState;
        }
    }

    public void put(Long executionId, CommandStatus commandStatus) {

        // Concurrent reports for the same execution are applied one after another. Protobuf string
        // getters return an empty string when unset, so appending them adds nothing in that case.
        this.cache.compute(executionId, (execId, value) -> {
            if (value == null) {
                return new CommandStatusCacheItem(execId,
                        commandStatus.getCommandState(),
                        commandStatus.getOutputLog(),
                        commandStatus.getErrorLog()
                );
            } else {
                value.state = calculateState(execId, commandStatus, value.state);
                value.outputContent = value.outputContent + commandStatus.getOutputLog();
                value.errorContent = value.errorContent + commandStatus.getErrorLog();
                return value;
            }
        });
    }

    /**
     * Number of executions that are waiting to be drained.
     */
    public int size() {
        return this.cache.size();
    }

    /**
     * Drains the cache. Each key is removed as it is read, so every item is returned once. Reports
     * that arrive after their id was removed start a new item for the next drain. The result is
     * immutable.
     */
    public Set<CommandStatusCacheItem> getAllItems() {
        Set<CommandStatusCacheItem> snapshot = new HashSet<>();
        // Iteration over a ConcurrentHashMap's key set is weakly consistent, so keys added during
        // the loop may or may not be drained now.
        for (Long executionId : this.cache.keySet()) {
            CommandStatusCacheItem item = this.cache.remove(executionId);
            if (item != null) {
                snapshot.add(item);
            }
        }
        return Set.copyOf(snapshot);
    }

}
