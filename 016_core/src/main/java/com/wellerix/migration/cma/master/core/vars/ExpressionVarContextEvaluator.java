/*
 * Forces every lazy entry of an expression variable context to be computed and returns the same
 * instance, rejecting null with IllegalArgumentException.
 */
package com.wellerix.migration.cma.master.core.vars;

import com.wellerix.migration.cma.master.commons.el.ExpressionVarContext;

public class ExpressionVarContextEvaluator {

    private ExpressionVarContextEvaluator() {}

    public static <T> ExpressionVarContext<T> evaluate(ExpressionVarContext<T> context) {
        if (context == null) {
            throw new IllegalArgumentException("ExpressionVarContext cannot be null");
        }

        // reading every key forces its lazy value to be computed
        context.keySet().forEach(context::get);
        return context;
    }
}
