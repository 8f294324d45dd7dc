/*
 * Holds the name-to-object map that expressions resolve variables from. Each typed setter passes
 * its var context to setExpressionVar, which stores it under the context's own getVarName(), so
 * setting the same kind twice keeps only the last one. The constructor preloads source service,
 * target service, transition user setting and target cluster contexts built with their no-argument
 * constructors, so those names are present before any real data is set. getContext returns the
 * live map itself, so later setter calls show through it.
 */
package com.wellerix.migration.cma.commons.vars;

import com.wellerix.migration.cma.commons.el.ExpressionContext;
import com.wellerix.migration.cma.commons.el.ExpressionVarContext;

import java.util.HashMap;
import java.util.Map;

public class DefaultExpressionContext implements ExpressionContext {

    private final Map<String, Object> context = new HashMap<>();

    /**
     * The two service contexts set here are empty, yet their get() still returns a default var for
     * any service type, so an expression asking for a service gets a non-null answer.
     */
    public DefaultExpressionContext() {
        setSourceServiceVars(new SourceServiceVarContext());
        setTargetServiceVars(new TargetServiceVarContext());
        setTransitionUserSettingVars(new TransitionUserSettingVarContext());
        setTargetClusterVars(new TargetClusterVarContext());
    }

    @Override
    public Map<String, Object> getContext() {
        return context;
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

    /**
     * E.g. a SourceClusterVarsContext lands under "sourceClusterVars", and any entry already
     * stored under that name is replaced.
     */
    public void setExpressionVar(ExpressionVarContext<?> expressionVarContext) {
        setExpressionVar(expressionVarContext.getVarName(), expressionVarContext);
    }

    public void setExpressionVar(String name, ExpressionVarContext<?> expressionVarContext) {
        context.put(name, expressionVarContext);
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

    /**
     * putAll overwrites keys already present, including var contexts, so a "targetClusterVars" key
     * passed here after a setter replaces that context; the call order decides which one wins.
     */
    public void setVariables(Map<String,Object> variables) {
        context.putAll(variables);
    }

}
