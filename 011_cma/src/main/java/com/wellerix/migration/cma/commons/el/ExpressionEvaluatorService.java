/*
 * Evaluates one expression with a default or given context, or substitutes every inline expression
 * within text.
 */
package com.wellerix.migration.cma.commons.el;

public interface ExpressionEvaluatorService {

  Object evaluate(final String expression);

  Object evaluate(final String expression, final ExpressionContext context);

  String evaluateText(final ExpressionContext context, final String description);
}
