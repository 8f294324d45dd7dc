package com.wellerix.migration.cma.master.core.commands.definitions;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A command class: groups command types for display.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class CommandClassDefinition {
    private String id;
    private String name;
}
