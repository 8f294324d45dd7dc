/*
 * Data holder for one cluster type, with its type name and the paths to its inventory, vars and
 * settings definitions.
 */
package com.wellerix.migration.cma.master.commons.clusters.definitions;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class ClusterDefinition {

    private String clusterType;

    /**
     * Jackson reads and writes this under the key inventory rather than the field name; vars and
     * settings below follow the same rule.
     */
    @JsonProperty("inventory")
    private String inventoryDefinitionPath;

    @JsonProperty("vars")
    private String varsDefinitionPath;

    @JsonProperty("settings")
    private String settingsDefinitionPath;

}
