/*
 * Defines the names under which variable contexts are placed in the expression context, plus two
 * lookup collections over the context classes. Context classes such as PluginVarContext return one
 * of these names from getVarName, and DefaultExpressionContext stores each context under that
 * name. ALL_VARS ties each name to its class, while ALL_VAR_CONTEXT_CLASSES lists the same fifteen
 * classes as a set.
 */
package com.wellerix.migration.cma.master.commons.vars;

import com.wellerix.migration.cma.master.commons.el.ExpressionVarContext;

import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public interface ExpressionVar {
    /**
     * These strings become map keys in the expression context, so changing one changes the name
     * expressions must use.
     */
    String SOURCE_VARS = "sourceVars";
    String SOURCE_SERVICE_VARS = "sourceServiceVars";
    String SOURCE_CLUSTER_VARS = "sourceClusterVars";
    String SOURCE_CLUSTER_CONFIG_VARS = "sourceClusterConfigVars";
    String SOURCE_SERVER_VARS = "sourceServerVars";
    String SOURCE_COMMAND_USER_SETTING_VARS = "sourceCommandUserSettingVars";

    String TARGET_VARS = "targetVars";
    String TARGET_SERVICE_VARS = "targetServiceVars";
    String TARGET_CLUSTER_VARS = "targetClusterVars";
    String TARGET_VERSION_VARS = "targetVersionVars";
    String TARGET_SERVER_VARS = "targetServerVars";
    String TARGET_USER_SETTING_VARS = "targetUserSettingVars";

    String TRANSITION_VARS = "transitionVars";
    String TRANSITION_USER_SETTING_VARS = "transitionUserSettingVars";
    String PLUGIN_VARS = "pluginVars";
    /**
     * Neither collection below includes this name or a class for it.
     */
    String AGENT_VARS = "agentVars";

    /**
     * Built from two Map.of calls joined as streams, because Map.of accepts at most ten pairs;
     * nine and six entries give fifteen names. Collectors.toMap throws IllegalStateException on a
     * repeated key, so each name may appear in only one half.
     */
    Map<String, Class<? extends ExpressionVarContext<?>>> ALL_VARS = Stream.concat(Map.of(
                    SOURCE_VARS, SourceVarContext.class,
                    SOURCE_SERVICE_VARS, SourceServiceVarContext.class,
                    SOURCE_CLUSTER_VARS, SourceClusterVarsContext.class,
                    SOURCE_CLUSTER_CONFIG_VARS, SourceClusterConfigVarContext.class,
                    SOURCE_SERVER_VARS, SourceServerVarsContext.class,
                    SOURCE_COMMAND_USER_SETTING_VARS, SourceCommandUserSettingVarContext.class,
                    TRANSITION_VARS, TransitionVarContext.class,
                    TRANSITION_USER_SETTING_VARS, TransitionUserSettingVarContext.class,
                    PLUGIN_VARS, PluginVarContext.class)
                    .entrySet()
                    .stream(),
            Map.of(
                    TARGET_VARS, TargetVarContext.class,
                    TARGET_SERVICE_VARS, TargetServiceVarContext.class,
                    TARGET_CLUSTER_VARS, TargetClusterVarContext.class,
                    TARGET_VERSION_VARS, TargetVersionVarContext.class,
                    TARGET_SERVER_VARS, TargetServerVarContext.class,
                    TARGET_USER_SETTING_VARS, TargetUserSettingVarContext.class)
                    .entrySet()
                    .stream())
            .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));

    /**
     * Set.of throws IllegalArgumentException on duplicate elements during interface
     * initialisation, so each class may be listed only once; the fifteen classes match the values
     * of ALL_VARS.
     */
    Set<Class<? extends ExpressionVarContext<?>>> ALL_VAR_CONTEXT_CLASSES = Set.of(
            SourceVarContext.class,
            SourceServiceVarContext.class,
            SourceClusterVarsContext.class,
            SourceClusterConfigVarContext.class,
            SourceServerVarsContext.class,
            SourceCommandUserSettingVarContext.class,
            TargetVarContext.class,
            TargetServiceVarContext.class,
            TargetClusterVarContext.class,
            TargetVersionVarContext.class,
            TargetServerVarContext.class,
            TargetUserSettingVarContext.class,
            TransitionVarContext.class,
            TransitionUserSettingVarContext.class,
            PluginVarContext.class);
}
