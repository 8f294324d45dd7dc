package com.wellerix.migration.cma.agent.extension.commands;

import com.wellerix.migration.cma.extensions.spi.agent.CommandStatusReporter;
import com.wellerix.migration.cma.extensions.spi.agent.ExtensionCommandExecutor;
import com.wellerix.migration.cma.extensions.spi.agent.ExtensionDataSender;

import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * Dispatches extension command execution requests to the matching {@link ExtensionCommandExecutor}.
 */
@Service
@AllArgsConstructor
public class ExtensionCommandExecutorService {

    private static final Logger LOGGER = LoggerFactory.getLogger(ExtensionCommandExecutorService.class);

    private final ExtensionCommandStatusReporterFactory statusReporterFactory;
    private final List<ExtensionCommandExecutor> extensionCommandExecutors;
    private final ExtensionDataSender extensionDataSender;

    /**
     * Looks up the extension command executor for the given command type and delegates execution.
     *
     * @param commandType  the command type identifying the target executor
     * @param executionId  execution ID for status reporting
     * @param settings     command parameters forwarded to the executor
     */
    public void execute(String commandType, long executionId, Map<String, String> settings) {
        // The reporter is created before the lookup, so a failure can still be reported for this
        // execution ID when no executor is found.
        CommandStatusReporter statusReporter = statusReporterFactory.create(executionId);
        // If several executors support the same command type, only the first one in injected list
        // order runs.
        extensionCommandExecutors.stream()
                .filter(executor -> executor.getSupportedCommandTypes().contains(commandType))
                .findFirst()
                .ifPresentOrElse(
                        executor -> executor.execute(commandType, executionId, settings, statusReporter, extensionDataSender),
                        () -> {
                            LOGGER.error("No extension command executor found for type: {}", commandType);
                            // The exception is null, so the reporter uses this message as the
                            // error content sent to the master.
                            statusReporter.reportFailed("No executor found for command type: " + commandType, null);
                        }
                );
    }

}
