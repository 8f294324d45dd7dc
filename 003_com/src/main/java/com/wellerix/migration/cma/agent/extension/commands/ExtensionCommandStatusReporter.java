/*
 * Each reporter is tied to one execution ID and turns every report into three steps: a log line,
 * then updates to the local execution record and its log text through the provider, then one
 * status event pushed to the master. The provider calls can throw to the executor that made the
 * report. The master push never throws, because sendToMaster catches and logs its failures.
 */
package com.wellerix.migration.cma.agent.extension.commands;

import com.wellerix.migration.cma.extensions.spi.agent.CommandStatusReporter;
import com.wellerix.migration.cma.master.commons.commands.ClusterCommandExecutionProvider;
import com.wellerix.migration.cma.master.commons.commands.CommandExecStatusEvent;
import com.wellerix.migration.cma.master.commons.domain.commands.ClusterCommandExecutionState;

import java.util.List;

import lombok.AllArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reports the status of an extension command execution.
 *
 * <p>Writes logs to {@link ClusterCommandExecutionProvider} and immediately sends
 * {@link com.wellerix.migration.cma.master.commons.commands.CommandExecStatusEvent}s
 * to the master server. If the immediate send fails, a periodic sender is relied on
 * to deliver the status later.</p>
 */
@AllArgsConstructor
class ExtensionCommandStatusReporter implements CommandStatusReporter {

    private static final Logger LOGGER = LoggerFactory.getLogger(ExtensionCommandStatusReporter.class);

    private final long commandExecId;
    private final ClusterCommandExecutionProvider clusterCommandExecutionProvider;
    private final CommandStatusSender commandStatusSender;

    @Override
    public void reportProgress(String message) {
        LOGGER.debug("Extension command progress (executionId={}): {}", commandExecId, message);
        // Progress always records IN_PROGRESS and passes 0 for both numeric arguments, so repeated
        // progress calls never change those values.
        clusterCommandExecutionProvider.updateClusterCommandExecution(commandExecId, ClusterCommandExecutionState.IN_PROGRESS, 0, 0);
        clusterCommandExecutionProvider.appendLogContents(commandExecId, message + "\n", null);
        sendToMaster(ClusterCommandExecutionState.IN_PROGRESS, message, null);
    }

    @Override
    public void reportCompleted(String message) {
        LOGGER.info("Extension command completed (executionId={}): {}", commandExecId, message);
        clusterCommandExecutionProvider.appendLogContents(commandExecId, message + "\n", null);
        clusterCommandExecutionProvider.updateClusterCommandExecution(commandExecId, ClusterCommandExecutionState.COMPLETED, 0, 0);
        sendToMaster(ClusterCommandExecutionState.COMPLETED, message, null);
    }

    @Override
    public void reportFailed(String message, Exception exception) {
        LOGGER.error("Extension command failed (executionId={}): {}", commandExecId, message, exception);
        // The exception's message is preferred over the caller's text. For example,
        // reportFailed("copy failed", new IOException("disk full")) stores and sends "disk full",
        // while a null exception sends "copy failed". If the exception has a null message, string
        // concatenation appends the text "null".
        String errorContent = exception != null ? exception.getMessage() : message;
        clusterCommandExecutionProvider.appendLogContents(commandExecId, null, errorContent + "\n");
        clusterCommandExecutionProvider.updateClusterCommandExecution(commandExecId, ClusterCommandExecutionState.FAILED, 0, 0);
        // A failure event carries its text only in the error field and leaves the output field
        // null. Progress and completion events do the opposite.
        sendToMaster(ClusterCommandExecutionState.FAILED, null, errorContent);
    }

    /**
     * Each call wraps a single event in a one-element list. Any exception from the sender is
     * caught here, so a master outage still leaves the local record updated.
     */
    private void sendToMaster(ClusterCommandExecutionState state, String outputContent, String errorContent) {
        try {
            commandStatusSender.sendCommandState(List.of(
                    new CommandExecStatusEvent(commandExecId, state.name(), outputContent, errorContent)));
        } catch (Exception e) {
            // Only the exception message is logged, not the stack trace.
            LOGGER.warn("Failed to send immediate status update to master (executionId={}), "
                    + "periodic sender will retry: {}", commandExecId, e.getMessage());
        }
    }
}
