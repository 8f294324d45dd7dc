/*
 * Holds one target type and the paths of its inventory, vars and settings definition files, with
 * Lombok generating accessors, builder and constructors; the three paths map to the JSON property
 * names inventory, vars and settings.
 */
package com.wellerix.migration.cma.core.targets.definitions;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class TargetDefinition {

    private String targetType;
    @JsonProperty("inventory")
    private String inventoryDefinitionPath;
    @JsonProperty("vars")
    private String varsDefinitionPath;
    @JsonProperty("settings")
    private String settingsDefinitionPath;
}
