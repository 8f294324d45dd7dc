/*
 * Mutable data holder with a builder and both constructors, where type, name and command class are
 * plain strings.
 */
package com.wellerix.migration.cma.core.commands.definitions;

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
    /**
     * Builder.Default keeps disabled false and visible true when a builder leaves them unset.
     */
    @Builder.Default
    private Boolean disabled = false;
    @Builder.Default
    private Boolean visible = true;
    private String description;
    private String shortDescription;
}
