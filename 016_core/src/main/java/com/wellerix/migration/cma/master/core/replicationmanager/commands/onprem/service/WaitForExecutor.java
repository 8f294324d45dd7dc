/*
 * Polls the replication manager for the jobs behind command ids until they leave RUNNING,
 * collecting each finished job response by id. Each round sleeps first, then queries only the ids
 * not yet finished. A completion other than SUCCEEDED is appended to the execution log, and about
 * every five minutes the ids still pending are logged. waitForSingleCommand wraps the loop for one
 * id with waiting enabled.
 */
package com.wellerix.migration.cma.master.core.replicationmanager.commands.onprem.service;

import com.wellerix.migration.cma.master.core.replicationmanager.commands.ReplicationManagerUtils;
import com.wellerix.migration.cma.master.core.replicationmanager.commands.onprem.ReplicationContext;
import com.wellerix.migration.cma.master.core.replicationmanager.commands.onprem.ReplicationManagerOnPremClient;
import com.wellerix.migration.cma.master.core.replicationmanager.commands.onprem.client.ReplicationManagerRestClient;
import com.wellerix.migration.cma.master.core.replicationmanager.commands.onprem.domain.cm.ClusterJobResponse;

import jakarta.validation.constraints.NotNull;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

public class WaitForExecutor {

    /**
     * The 2000 ms pause comes before every round, including the first, so even a command that has
     * already finished takes at least two seconds to report.
     */
    private static final int COMMAND_POLL_INTERVAL_MS = 2_000;

    /**
     * 300000 ms, that is five minutes, must pass between "waiting" log lines.
     */
    private static final int TIME_TO_LOG_INTERVAL_MS = 300_000;

    private final ReplicationManagerRestClient rmRestClient;

    public WaitForExecutor(ReplicationManagerRestClient rmRestClient) {
        this.rmRestClient = rmRestClient;
    }

    /**
     * With waiting enabled, the loop ends only once this id's job is not RUNNING, so the map holds
     * an entry for it when the loop returns.
     */
    public ClusterJobResponse waitForSingleCommand(ReplicationManagerOnPremClient.CommandExecutionLog commandExecutionLog, ReplicationContext context, String targetCrn, Long commandId) throws InterruptedException {
        Map<Long, ClusterJobResponse> result = waitForCommands(commandExecutionLog, context, targetCrn, List.of(commandId), true);
        return result.get(commandId);
    }

    /**
     * With keepWaiting false, exactly one round runs and running commands stay absent from the
     * map, so callers must treat missing ids as still running. With keepWaiting true there is no
     * time limit: the loop repeats while any queried job reports RUNNING.
     */
    @NotNull
    public Map<Long, ClusterJobResponse> waitForCommands(ReplicationManagerOnPremClient.CommandExecutionLog commandExecutionLog,
                                                         ReplicationContext context,
                                                         String targetCrn,
                                                         List<Long> commandIds,
                                                         boolean keepWaiting) throws InterruptedException {
        Map<Long, ClusterJobResponse> clusterJobResultMap = new HashMap<>();
        // AtomicBoolean is used because the flag is set inside the forEach lambda, where a plain
        // local variable cannot be reassigned.
        AtomicBoolean needsToWait = new AtomicBoolean(false);
        long lastLogTime = System.currentTimeMillis();
        do {
            // The flag is reset each round, so the loop ends after the first round in which no
            // queried job was still running.
            needsToWait.set(false);
            TimeUnit.MILLISECONDS.sleep(COMMAND_POLL_INTERVAL_MS);
            commandIds.forEach(cmCommandId -> {
                // Finished ids are skipped, so each job is stored once and its failure logged
                // once.
                if (!clusterJobResultMap.containsKey(cmCommandId)) {
                    ClusterJobResponse clusterJobResponse = rmRestClient.getJob(context, targetCrn, cmCommandId);
                    // Any status other than RUNNING counts as finished, failures included; only
                    // results other than SUCCEEDED are logged here, and success is left for
                    // callers to report.
                    if (!ClusterJobResponse.State.RUNNING.equals(clusterJobResponse.getStatus())) {
                        clusterJobResultMap.put(cmCommandId, clusterJobResponse);
                        if (!ClusterJobResponse.State.SUCCEEDED.equals(clusterJobResponse.getStatus())) {
                            commandExecutionLog.append("- %s cm command with id %d has completed. %s%n".formatted(clusterJobResponse.getName(), cmCommandId, clusterJobResponse.getResultMessage()), ReplicationManagerUtils.clusterJobResultToLogMessage(clusterJobResponse));
                        }
                    } else {
                        needsToWait.set(keepWaiting);
                    }
                }
            });
            // Returns the time of the new log entry if one was written, otherwise the old
            // timestamp unchanged.
            lastLogTime = informUserAboutLongWait(commandExecutionLog, commandIds, lastLogTime, clusterJobResultMap);
        } while (needsToWait.get());
        return clusterJobResultMap;
    }

    private long informUserAboutLongWait(ReplicationManagerOnPremClient.CommandExecutionLog commandExecutionLog, List<Long> commandIds, long lastLogTime, Map<Long, ClusterJobResponse> clusterJobResultMap) {
        // The check runs only after a round, so a log can come up to one round late; for example,
        // a round ending at 301 s since the last log triggers it, and the next one needs another
        // 300 s.
        if (System.currentTimeMillis() - lastLogTime >= TIME_TO_LOG_INTERVAL_MS) {
            // Lists only the ids without a stored result, in the caller's order, joined by ", ".
            String waitingCommands = commandIds.stream().filter(cmCommandId -> !clusterJobResultMap.containsKey(cmCommandId)).map(String::valueOf).collect(Collectors.joining(", "));
            commandExecutionLog.append("%nWaiting for command to finish: %s%n".formatted(waitingCommands), null);
            lastLogTime = System.currentTimeMillis();
        }
        return lastLogTime;
    }

}
