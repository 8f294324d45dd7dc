package com.wellerix.migration.cma.commons.vars;

import com.wellerix.migration.cma.commons.el.ExpressionVarContext;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

/**
 * Base of the var contexts that expose a plain map of values to expressions under one var name.
 * An unknown key has no default value. A value held as a Supplier (user settings, plugin vars) is
 * evaluated each time it is read.
 */
public abstract class KeyValueVarContext extends HashMap<String, Object> implements ExpressionVarContext<Object> {

    protected KeyValueVarContext(Map<String, ?> vars) {
        super(vars);
    }

    @Override
    public Object get(Object key) {
        Object value = super.get(key);
        return value instanceof Supplier<?> supplier ? supplier.get() : value;
    }

    @Override
    public Object getDefaultVar(Object key) {
        return null;
    }
}
