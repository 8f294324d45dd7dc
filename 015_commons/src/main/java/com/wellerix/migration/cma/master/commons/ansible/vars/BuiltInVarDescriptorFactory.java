/*
 * Builds anonymous BuiltInVarDescriptor instances whose value and service name come straight from
 * the arguments. Every overload funnels into the four-argument create: a plain Object is wrapped
 * in a supplier that always returns that same object, a Supplier is kept as given, and an omitted
 * service becomes null.
 */
package com.wellerix.migration.cma.master.commons.ansible.vars;

import java.util.function.Supplier;

public class BuiltInVarDescriptorFactory {

    public BuiltInVarDescriptor create(String builtInVarName, Object value) {
        return create(builtInVarName, value, null);
    }

    public BuiltInVarDescriptor create(String builtInVarName, Supplier<?> value) {
        return create(builtInVarName, value, null);
    }

    public BuiltInVarDescriptor create(String builtInVarName, Object value, String service) {
        return create(builtInVarName, () -> value, service);
    }

    public BuiltInVarDescriptor create(String builtInVarName, Supplier<?> value, String service) {
        return new BuiltInVarDescriptor(builtInVarName) {
            @Override
            public String getServiceName() {
                return service;
            }

            @Override
            public Supplier<?> getValue() {
                return value;
            }
        };
    }

}
