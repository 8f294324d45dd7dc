/*
 * Builds a new reporter for each execution ID and hands every one the same injected provider and
 * sender. Reporters therefore differ only in the ID they put on log lines, records and master
 * events.
 */
package com.wellerix.migration.cma.agent.extension.commands;

import com.wellerix.migration.cma.extensions.spi.agent.CommandStatusReporter;
import com.wellerix.migration.cma.master.commons.commands.ClusterCommandExecutionProvider;

import lombok.AllArgsConstructor;

import org.springframework.stereotype.Component;

/**
 * Factory for creating {@link CommandStatusReporter} instances per command execution.
 */
@Component
@AllArgsConstructor
public class ExtensionCommandStatusReporterFactory {

    private final ClusterCommandExecutionProvider clusterCommandExecutionProvider;
    private final CommandStatusSender commandStatusSender;

    public CommandStatusReporter create(long executionId) {
        return new ExtensionCommandStatusReporter(executionId, clusterCommandExecutionProvider, commandStatusSender);
    }

}
