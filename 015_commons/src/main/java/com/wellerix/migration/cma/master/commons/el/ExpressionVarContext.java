/*
 * A map of variables of type T with a per-key getDefaultVar, a variable name, and a
 * localVarContext flag that is false unless overridden.
 */
package com.wellerix.migration.cma.master.commons.el;

import java.util.Map;

public interface ExpressionVarContext<T> extends Map<String, T> {

    T getDefaultVar(Object key);

    String getVarName();

    default boolean localVarContext() {
        return false;
    }
}
