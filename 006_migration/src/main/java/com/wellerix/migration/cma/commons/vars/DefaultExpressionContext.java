/*
 * Holds the variable map that expressions are evaluated against, keyed by each variable context's
 * own var name. The constructor seeds three default contexts so their names resolve before any
 * real data is set. Each typed setter then registers a context under the name that context
 * reports, replacing whatever was stored under that name. getContext hands out the live map, so
 * later setter calls are visible to anyone already holding it.
 */
package com.wellerix.migration.cma.commons.vars;

import com.wellerix.migration.cma.commons.el.ExpressionContext;
import com.wellerix.migration.cma.commons.el.ExpressionVarContext;

import java.util.HashMap;
import java.util.Map;

/**
 * DefaultExpressionContext
 **/
public class DefaultExpressionContext implements ExpressionContext {

    private final Map<String, Object> context;

    public DefaultExpressionContext() {
        context = new HashMap<>();
        // Seeded with an empty service context, which still answers any lookup with a default var
        // whose exist flag is false.
        setSourceServiceVars(new SourceServiceVarContext());
        setTargetUserSettingVars(new TargetUserSettingVarContext());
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

    public void setTargetUserSettingVars(TargetUserSettingVarContext targetUserSettingVars) {
        setExpressionVar(targetUserSettingVars);
    }

    /**
     * Uses getVarName() as the key, so the context class decides which slot it fills, not the
     * setter that was called.
     */
    public void setExpressionVar(ExpressionVarContext<?> expressionVarContext) {
        setExpressionVar(expressionVarContext.getVarName(), expressionVarContext);
    }

    public void setExpressionVar(String name, ExpressionVarContext<?> expressionVarContext) {
        context.put(name, expressionVarContext);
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

    public void setTransitionVars(TransitionVarContext transitionVarContext) {
        setExpressionVar(transitionVarContext);
    }

    public void setPluginVars(PluginVarContext pluginVarContext) {
        setExpressionVar(pluginVarContext);
    }

    /**
     * Copies raw entries on top of the map; an entry whose key equals a var name such as
     * sourceClusterVars replaces that context.
     */
    public void setVariables(Map<String, Object> variables) {
        context.putAll(variables);
    }
}
