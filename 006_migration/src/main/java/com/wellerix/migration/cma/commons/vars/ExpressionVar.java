/*
 * Names under which the variable contexts register themselves in the expression map; each
 * context's getVarName returns one of these, and expressions reach a context through this name.
 */
package com.wellerix.migration.cma.commons.vars;

/**
 * ExpressionVar
 **/
public interface ExpressionVar {
    String SOURCE_SERVICE_VARS = "sourceServiceVars";
    String SOURCE_CLUSTER_VARS = "sourceClusterVars";
    String SOURCE_CLUSTER_CONFIG_VARS = "sourceClusterConfigVars";
    String SOURCE_SERVER_VARS = "sourceServerVars";
    String TARGET_USER_SETTING_VARS = "targetUserSettingVars";
    String TARGET_CLUSTER_VARS = "targetClusterVars";
    String TARGET_VERSION_VARS = "targetVersionVars";
    String TARGET_SERVER_VARS = "targetServerVars";
    String TRANSITION_VARS = "transitionVars";
    String PLUGIN_VARS = "pluginVars";
}
