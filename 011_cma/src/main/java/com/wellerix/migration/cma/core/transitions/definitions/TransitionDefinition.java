/*
 * Holds one transition entry as Jackson reads it from YAML, mapping the keys transitionType,
 * inventory, vars, settings and sections onto these fields, with accessors supplied by Lombok's
 * @Data.
 */
package com.wellerix.migration.cma.core.transitions.definitions;

import com.wellerix.migration.cma.core.transitions.sections.TransitionSectionDefinition;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Map;

import lombok.Data;

@Data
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

    /**
     * Never read from YAML; the lookup service fills it with the section definitions that pass its
     * filters.
     */
    @JsonIgnore
    private List<TransitionSectionDefinition> sectionDefinitions;

}
