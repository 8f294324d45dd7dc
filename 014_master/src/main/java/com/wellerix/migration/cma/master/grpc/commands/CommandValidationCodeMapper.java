/*
 * Turns a CommandValidationCode into a readable error message: three codes get fixed text, and
 * every other value falls to the default branch, which embeds the code's string form.
 */
package com.wellerix.migration.cma.master.grpc.commands;

import com.wellerix.migration.cma.master_agent.v1.CommandValidationCode;

public class CommandValidationCodeMapper {

    private CommandValidationCodeMapper() {
    }

    public static String toErrorMessage(CommandValidationCode commandValidationCode) {
        // A null code makes the switch throw NullPointerException instead of reaching default.
        return switch (commandValidationCode) {
            case VALIDATION_CODE_INVALID_EXECUTION_ID -> "Invalid execution id!";
            case VALIDATION_CODE_INVALID_COMMAND_TYPE -> "Invalid command type!";
            case VALIDATION_CODE_INVALID_MANAGED_CLUSTER_ID -> "Invalid managed cluster id!";
            default -> "Invalid validation code: %s".formatted(commandValidationCode);
        };
    }
}
