package com.wellerix.migration.cma.master.commons.vars;

import com.wellerix.migration.cma.master.commons.el.ExpressionVarContext;

import java.util.HashMap;
import java.util.Map;

/**
 * A variable context that is a plain name-to-value map; subclasses give the name under which the
 * map is published. A name that is not in the map has no default: it reads as null. The class is
 * not generic, so its subclasses count as ExpressionVarContext&lt;?&gt; where the var context
 * classes are listed.
 */
public abstract class KeyValueVarContext extends HashMap<String, Object> implements ExpressionVarContext<Object> {

    protected KeyValueVarContext(Map<String, ?> vars) {
        super(vars);
    }

    @Override
    public Object getDefaultVar(Object key) {
        return null;
    }
}
