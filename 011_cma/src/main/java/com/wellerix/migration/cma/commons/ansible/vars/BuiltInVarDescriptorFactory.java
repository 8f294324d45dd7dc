/*
 * Creates built-in variable descriptors from a name, a value or value supplier, and an optional
 * service. Every overload ends in the supplier-and-service form, with a missing service passed as
 * null.
 */
package com.wellerix.migration.cma.commons.ansible.vars;

import java.util.function.Supplier;

public class BuiltInVarDescriptorFactory {

    public BuiltInVarDescriptor create(String builtInVarName, Object value) {
        return create(builtInVarName, value, null);
    }

    public BuiltInVarDescriptor create(String builtInVarName, Supplier<?> value) {
        return create(builtInVarName, value, null);
    }

    public BuiltInVarDescriptor create(String builtInVarName, Object value, String service) {
        // A plain value is wrapped in a constant supplier; an argument typed as Supplier selects
        // the Supplier overloads instead and is not wrapped again.
        return create(builtInVarName, () -> value, service);
    }

    public BuiltInVarDescriptor create(String builtInVarName, Supplier<?> value, String service) {
        // The name goes to the BuiltInVarDescriptor constructor, while the service and supplier
        // are held by the anonymous subclass.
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
