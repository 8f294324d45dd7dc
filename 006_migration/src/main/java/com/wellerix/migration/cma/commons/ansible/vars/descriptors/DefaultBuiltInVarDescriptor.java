/*
 * Wraps a caller-given value supplier under an id for the BuiltInVarDescriptor contract. It
 * reports a null service name and returns the supplier itself, so the caller decides when to
 * evaluate it.
 */
package com.wellerix.migration.cma.commons.ansible.vars.descriptors;

import com.wellerix.migration.cma.commons.ansible.vars.BuiltInVarDescriptor;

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
