package com.wellerix.migration.cma.master.commons.commands;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Supported commands for a given target cluster.
 */
public enum ClusterCommandAction {

    /** Start all services */
    START,
    /** Stop all services */
    STOP
    ;

    private static final Logger LOGGER = LoggerFactory.getLogger(ClusterCommandAction.class);

    /**
     * Converts a string to a ClusterCommandAction.
     * @param commandAction Command action
     * @return Command action or null if command action cannot be converted
     */
    public static ClusterCommandAction fromString(String commandAction) {

        // Null or empty input returns null rather than throwing. Whitespace-only input passes this
        // check but trims to "" and is then rejected by valueOf below.
        if (commandAction == null || commandAction.isEmpty()) {

            LOGGER.warn("Command action is null or empty");
            return null;

        }

        try {

            // Trim and upper-case so that input like " start " maps to START.
            commandAction = commandAction.trim().toUpperCase();
            return ClusterCommandAction.valueOf(commandAction.toUpperCase());

        } catch (IllegalArgumentException e) {

            // Logs the normalized text, not the raw input.
            LOGGER.warn("Invalid command action: {}", commandAction, e);
            return null;

        }

    }

}
