package com.wellerix.migration.cma.commons.ansible.vars;

import java.util.function.Supplier;

/**
 * The standard variable descriptor definition interface
 */
public interface VarDescriptor {

    /**
     * The name of the var
     * @return set to ansible variable name
     */
    String getName();

    /**
     * The service the variable belongs to, or null when it is not service-bound.
     */
    String getServiceName();

    Supplier<?> getValue();
}
