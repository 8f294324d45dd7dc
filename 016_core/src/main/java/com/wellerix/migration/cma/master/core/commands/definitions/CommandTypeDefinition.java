package com.wellerix.migration.cma.master.core.commands.definitions;

import com.wellerix.migration.cma.master.commons.domain.ExecutorType;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A command type as written in the commands definition file.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class CommandTypeDefinition {
    private String type;
    private String name;
    private String commandClass;
    @Builder.Default
    private Boolean disabled = false;
    @Builder.Default
    private Boolean visible = true;
    private String description;
    private String shortDescription;
    private ExecutorType executor;
    /**
     * The command is offered only when the cluster has this service.
     */
    private String whenService;
    private String inventoryDefinitionPath;
    private String varsDefinitionPath;
    private String settingsDefinitionPath;
}
