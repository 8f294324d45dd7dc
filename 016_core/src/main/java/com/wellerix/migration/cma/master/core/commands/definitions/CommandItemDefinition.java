package com.wellerix.migration.cma.master.core.commands.definitions;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * This class defines the structure for describing the single items belonging to a command (e.g. a command or 
 * a server action or some tags related to the command).
 */

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class CommandItemDefinition {
    /**
     * Fields have no initializers, so any that the definition omits stay null.
     */
    private String command;
    private List<String> serverActions;
    private List<String> tags;
}
