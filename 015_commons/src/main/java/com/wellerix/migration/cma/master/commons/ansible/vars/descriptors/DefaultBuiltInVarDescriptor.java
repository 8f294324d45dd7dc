/*
 * Built-in descriptor whose service name is always null and whose supplier is returned exactly as
 * passed in, with no wrapping or caching.
 */
package com.wellerix.migration.cma.master.commons.ansible.vars.descriptors;

import com.wellerix.migration.cma.master.commons.ansible.vars.BuiltInVarDescriptor;

import java.util.function.Supplier;

public class DefaultBuiltInVarDescriptor extends BuiltInVarDescriptor {
    private final Supplier<Object> supplier;

    public DefaultBuiltInVarDescriptor(String id, Supplier<Object> supplier) {
        super(id);
        this.supplier = supplier;
    }

    @Override
    public String getServiceName() {
        return null;
    }

    @Override
    public Supplier<Object> getValue() {
        return supplier;
    }
}
