package com.wellerix.migration.cma.master.core.vars;

import com.wellerix.migration.cma.master.commons.el.ExpressionVarContext;

public class ExpressionVarContextEvaluator {
  private ExpressionVarContextEvaluator() {
    // utility class
  }

  /**
   * Evaluates the provided ExpressionVarContext by invoking the get method on each key.
   *
   * @param context the ExpressionVarContext to evaluate
   * @return the evaluated ExpressionVarContext
   * @param <T> the type of values in the context
   */
  public static <T> ExpressionVarContext<T> evaluate(ExpressionVarContext<T> context) {
    // A null context is rejected up front rather than failing later on keySet().
    if (context == null) {
      throw new IllegalArgumentException("ExpressionVarContext cannot be null");
    }

    // Invoke get on each key so every value of the context is evaluated
    context.keySet().forEach(context::get);
    // This is the same instance that was passed in. The values get returns are discarded; only the
    // calls matter.
    return context;
  }
}
