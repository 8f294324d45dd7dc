package com.wellerix.migration.cma.agent.extension.commands;

import com.wellerix.migration.cma.master.commons.commands.CommandExecStatusEvent;

import java.util.List;

/**
 * Functional interface for sending command status events to the master server.
 */
@FunctionalInterface
public interface CommandStatusSender {
    /**
     * Implementations may throw; ExtensionCommandStatusReporter catches and logs any exception
     * from this call.
     */
    void sendCommandState(List<CommandExecStatusEvent> events);
}
