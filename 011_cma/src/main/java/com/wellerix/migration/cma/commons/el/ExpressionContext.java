/*
 * Supplies the variable map that the JEXL evaluator wraps in a MapContext.
 */
package com.wellerix.migration.cma.commons.el;

import java.util.Map;

public interface ExpressionContext {

    Map<String, Object> getContext();
}
