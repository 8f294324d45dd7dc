package com.wellerix.migration.cma.master.commons.el;

public interface ExpressionEvaluatorService {

    /**
     * Evaluates against a context from the factory's no-argument create. The result is untyped, so
     * callers cast it.
     */
    Object evaluate(String expression);

    Object evaluate(String expression, ExpressionContext context);

    /**
     * Evaluates text containing expressions
     * <p>
     * E.g: This virtual machine IP address is: ${transition.sourceCluster.node1.address}.
     *
     * @param expressionContext the evaluation context
     * @param textWithExpressions the text to evaluate
     * @return evaluated text
     */
    String evaluateText(ExpressionContext expressionContext, String textWithExpressions);
}
