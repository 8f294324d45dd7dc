/*
 * A Lombok data holder for one source type. It holds paths to its inventory, vars and settings
 * definitions, which Jackson maps from the keys inventory, vars and settings.
 */
package com.wellerix.migration.cma.core.sources.definitions;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class SourceDefinition {
    private String sourceType;

    @JsonProperty("inventory")
    private String inventoryDefinitionPath;

    @JsonProperty("vars")
    private String varsDefinitionPath;

    @JsonProperty("settings")
    private String settingsDefinitionPath;
}
