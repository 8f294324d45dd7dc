/*
 * Lombok data holder pairing one command with its list of server action names, as loaded from
 * YAML.
 */
package com.wellerix.migration.cma.core.commands.definitions;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class CommandItemDefinition {
    private String command;
    private List<String> serverActions;
}
