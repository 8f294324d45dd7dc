package com.wellerix.migration.cma.extensions.spi.agent;

import java.util.Map;
import java.util.Set;

/**
 * Executor contract for extension-contributed commands that run on the agent side.
 */
public interface ExtensionCommandExecutor {

    /**
     * The command type strings this executor can handle.
     */
    Set<String> getSupportedCommandTypes();

    /**
     * Execute the given extension command.
     *
     * @param commandType         one of the types returned by {@link #getSupportedCommandTypes()}
     * @param executionId         identifier of the command execution
     * @param parameters          command parameters
     * @param statusReporter      callback to report progress/completion/failure
     * @param extensionDataSender API to send extension data to master
     */
    void execute(
            String commandType,
            long executionId,
            Map<String, String> parameters,
            CommandStatusReporter statusReporter,
            ExtensionDataSender extensionDataSender);

    /**
     * Stop a running command. Default implementation is a no-op.
     */
    default void stop(long executionId) {
    }
}
