/*
 * YAML-mapped description of one plugin, filled by PluginDefinitionReader and copied into
 * TransitionPlugin records by TransitionPluginService. Lombok @Data generates the accessors.
 */
package com.wellerix.migration.cma.core.plugins.definitions;

import com.wellerix.migration.cma.core.transitions.type.TransitionTypeDefinition;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.List;

import lombok.Data;

@Data
public class PluginDefinition {

    /**
     * Base package used when a definition gives none. The reader appends the plugin's directory
     * name to it.
     */
    public static final String DEFAULT_PLUGIN_PACKAGE = "com.wellerix.migration.cma.plugins";

    private int version;
    private String id;
    private String name;


    /**
     * confDir is not read from the file. The reader sets it to the name of the directory that
     * contains the definition file.
     */
    @JsonIgnore
    private String confDir;
    private String scriptDir;
    private String pluginPackage;
    private String type;
    private List<PluginSourceClusterDefinition> sourceClusters;
    private List<PluginTargetClusterDefinition> targetClusters;
    private List<TransitionTypeDefinition> transitionTypes;
    private List<String> transitionDefinitions;
}
