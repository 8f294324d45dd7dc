/*
 * Holds the map an expression evaluator reads variables from, keyed by each variable context's own
 * name. The constructor pre-registers four contexts (source services, target services, transition
 * user settings, target cluster), built with their no-argument constructors. Each typed setter
 * adds or replaces a context under the name that context reports through getVarName. setVariables
 * merges plain values into the same map, so names from both paths share one namespace and the
 * later put wins.
 */
package com.wellerix.migration.cma.master.commons.vars;

import com.wellerix.migration.cma.master.commons.el.ExpressionContext;
import com.wellerix.migration.cma.master.commons.el.ExpressionVarContext;

import java.util.HashMap;
import java.util.Map;

public class DefaultExpressionContext implements ExpressionContext {

    /**
     * One map holds both ExpressionVarContext entries and plain variables; getContext returns this
     * live instance, so changes made through it show up here.
     */
    private final Map<String, Object> context;

    public DefaultExpressionContext() {
        this.context = new HashMap<>();
        // Registering these defaults means lookups under these four names find a context even when
        // no matching setter was called.
        setSourceServiceVars(new SourceServiceVarContext());
        setTargetServiceVars(new TargetServiceVarContext());
        setTransitionUserSettingVars(new TransitionUserSettingVarContext());
        setTargetClusterVars(new TargetClusterVarContext());
    }

    @Override
    public Map<String, Object> getContext() {
        return this.context;
    }

    public void setSourceServiceVars(SourceServiceVarContext sourceServiceVarContext) {
        setExpressionVar(sourceServiceVarContext);
    }

    public void setSourceClusterVars(SourceClusterVarsContext sourceClusterVar) {
        setExpressionVar(sourceClusterVar);
    }

    public void setSourceClusterConfigVars(SourceClusterConfigVarContext sourceClusterConfigVarContext) {
        setExpressionVar(sourceClusterConfigVarContext);
    }

    public void setSourceServerVars(SourceServerVarsContext sourceServerVarsContext) {
        setExpressionVar(sourceServerVarsContext);
    }

    public void setTransitionUserSettingVars(TransitionUserSettingVarContext targetUserSettingVars) {
        setExpressionVar(targetUserSettingVars);
    }

    public void setSourceCommandUserSettingVars(SourceCommandUserSettingVarContext sourceCommandUserSettingVarContext) {
        setExpressionVar(sourceCommandUserSettingVarContext);
    }

    public void setExpressionVar(ExpressionVarContext<?> expressionVarContext) {
        // The key comes from the context itself, so a context whose getVarName matches an existing
        // entry overwrites that entry.
        setExpressionVar(expressionVarContext.getVarName(), expressionVarContext);
    }

    public void setExpressionVar(String name, ExpressionVarContext<?> expressionVarContext) {
        // Allows registering a context under a name other than its getVarName.
        this.context.put(name, expressionVarContext);
    }

    public void setTargetServiceVars(TargetServiceVarContext targetServiceVarContext) {
        setExpressionVar(targetServiceVarContext);
    }

    public void setTargetClusterVars(TargetClusterVarContext targetClusterVarContext) {
        setExpressionVar(targetClusterVarContext);
    }

    public void setTargetVersionVars(TargetVersionVarContext targetVersionVarContext) {
        setExpressionVar(targetVersionVarContext);
    }

    public void setTargetServerVars(TargetServerVarContext targetServerVarContext) {
        setExpressionVar(targetServerVarContext);
    }

    public void setTargetUserSettingVars(TargetUserSettingVarContext targetUserSettingVars) {
        setExpressionVar(targetUserSettingVars);
    }

    public void setTransitionVars(TransitionVarContext transitionVarContext) {
        setExpressionVar(transitionVarContext);
    }

    public void setPluginVars(PluginVarContext pluginVarContext) {
        setExpressionVar(pluginVarContext);
    }

    public void setSourceVars(SourceVarContext sourceVarContext) {
        setExpressionVar(sourceVarContext);
    }

    public void setTargetVars(TargetVarContext targetVarContext) {
        setExpressionVar(targetVarContext);
    }

    public void setVariables(Map<String, Object> variables) {
        // Overwrites any existing entry with the same key, including a registered context; e.g. a
        // map containing "sourceServiceVars" replaces the default source service context.
        this.context.putAll(variables);
    }


}
