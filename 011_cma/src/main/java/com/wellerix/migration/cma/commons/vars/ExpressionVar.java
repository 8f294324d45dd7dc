/*
 * Names of the top-level variable groups that expressions can reach. Each var context returns one
 * of them from getVarName(), and DefaultExpressionContext stores the context under that name, so
 * changing a value changes the name expressions must use.
 */
package com.wellerix.migration.cma.commons.vars;

public interface ExpressionVar {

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

}
