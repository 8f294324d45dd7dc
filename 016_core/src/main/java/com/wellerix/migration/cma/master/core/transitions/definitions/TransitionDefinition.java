/*
 * Holds one transition definition as Jackson reads it. The JSON keys transitionType, inventory,
 * vars, settings and sections map onto the renamed fields, and Jackson skips sectionDefinitions in
 * both directions. Lombok generates the accessors, equals, hashCode, toString, a builder and both
 * constructors.
 */
package com.wellerix.migration.cma.master.core.transitions.definitions;

import com.wellerix.migration.cma.master.core.transitions.sections.TransitionSectionDefinition;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class TransitionDefinition {

    private String name;

    @JsonProperty("transitionType")
    private String type;

    private String sourceClusterType;

    private String targetClusterType;

    @JsonProperty("inventory")
    private String inventoryDefinitionPath;

    @JsonProperty("vars")
    private String varsDefinitionPath;

    @JsonProperty("settings")
    private String settingDefinitionPath;

    @JsonProperty("sections")
    private Map<String, String> sectionPaths;

    @JsonIgnore
    private List<TransitionSectionDefinition> sectionDefinitions;
}
