/*
 * A map of named variables that also offers a default lookup and a variable name.
 */
package com.wellerix.migration.cma.commons.el;

import java.util.Map;

public interface ExpressionVarContext<T> extends Map<String, T> {

    T getDefaultVar(final Object key);

    String getVarName();
}
