/*
 * Exposes the name-to-value map that an evaluator reads variables from.
 */
package com.wellerix.migration.cma.master.commons.el;

import java.util.Map;

public interface ExpressionContext {

    Map<String, Object> getContext();
}
