/*
 * Declares two lookups that return expression variable contexts for an execution id and a list of
 * event names.
 */
package com.wellerix.migration.cma.master.commons.vars;

import com.wellerix.migration.cma.master.commons.el.ExpressionVarContext;

import java.util.List;

public interface ExpressionVarContextProvider {

    List<ExpressionVarContext<?>> getExpressionVarContexts(Long executionId, List<String> eventNames);

    List<ExpressionVarContext<?>> getEvaluatedExpressionVarContexts(Long executionId, List<String> eventNames);
}
