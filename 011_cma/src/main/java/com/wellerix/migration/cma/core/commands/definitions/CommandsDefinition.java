package com.wellerix.migration.cma.core.commands.definitions;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The commands definition file: the command classes, the command types and the paths of the
 * files that hold the cluster command definitions.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class CommandsDefinition {
    private List<CommandClassDefinition> commandClasses;
    private List<CommandTypeDefinition> commandTypes;
    private List<String> commandDefinitionPaths;
}
