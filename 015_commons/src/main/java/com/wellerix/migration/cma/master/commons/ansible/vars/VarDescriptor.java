/*
 * Named variable with an optional owning service and a value supplier.
 */
package com.wellerix.migration.cma.master.commons.ansible.vars;

import java.util.function.Supplier;

public interface VarDescriptor {
    String getName();

    String getServiceName();

    Supplier<?> getValue();
}
