package com.wellerix.migration.cma.master.core.plugins.definitions;

import com.wellerix.migration.cma.master.core.transitions.type.TransitionTypeDefinition;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.List;

import lombok.Data;

/**
 * It contains the plugin definition
 */
@Data
public class PluginDefinition {

    /**
     * Package prefix the reader uses when a definition has no plugin annotation. For confDir
     * "hive-hms-23-to-hive-hms-11" the annotation becomes
     * "com.wellerix.migration.cma.plugins.hive-hms-23-to-hive-hms-11". Changing it changes the
     * annotation of every plugin that sets none.
     */
    public static final String DEFAULT_PLUGIN_PACKAGE = "com.wellerix.migration.cma.plugins";

    /**
     * The definition version
     */
    private int version;

    /**
     * The plugin id
     */
    private String id;

    /**
     * The plugin name
     */
    private String name;

    /**
     * The name of the conf directory of the plugin, i.e. the name of the directory
     * containing the plugin definition file.
     * Example:
     * - $cma.home/conf/transitions/hive-hms-23-to-hive-hms-11 => hive-hms-23-to-hive-hms-11
     * - /opt/app/transitions/hive-hms-23-to-hive-hms-11 => hive-hms-23-to-hive-hms-11
     */
    @JsonIgnore
    private String confDir;

    /**
     * The directory of the scripts required by plugin
     */
    private String scriptDir;

    /**
     * The plugin annotation.
     * If not present will be default plugin package + "." + confDir
     */
    private String pluginAnnotation;

    /**
     * The plugin type
     */
    private String type;

    /**
     * The source clusters supported by this plugin
     */
    private List<PluginSourceClusterDefinition> sourceClusters;

    /**
     * The target clusters supported by this plugin
     */
    private List<PluginTargetClusterDefinition> targetClusters;

    /**
     * The list of transition types which this plugin supports
     */
    private List<TransitionTypeDefinition> transitionTypes;

    /**
     * The list of transition definitions which this plugin supports
     */
    private List<String> transitionDefinitions;

}
