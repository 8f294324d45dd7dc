/*
 * Creates variable descriptors. Implementers supply only the seven-argument create; the simpler
 * overloads build anonymous descriptors from a name, a value and an optional service.
 */
package com.wellerix.migration.cma.master.commons.ansible.vars;

import com.wellerix.migration.cma.master.commons.core.MemoizedSupplier;
import com.wellerix.migration.cma.master.commons.domain.clusters.Cluster;

import java.util.function.Supplier;

public interface VarDescriptorFactory {

    /**
     * Delegates with a null service name.
     */
    default VarDescriptor create(String name, Object value, Object defaultValue, Cluster sourceCluster, Cluster targetCluster, Long transitionId) {
        return create(null, name, value, defaultValue, sourceCluster, targetCluster, transitionId);
    }

    VarDescriptor create(String serviceName, String name, Object value, Object defaultValue, Cluster sourceCluster, Cluster targetCluster, Long transitionId);

    /**
     * A constant is wrapped in a supplier that always returns it, so every descriptor exposes its
     * value the same way.
     */
    default VarDescriptor create(String name, Object value) {
        return create(name, () -> value);
    }

    default VarDescriptor create(String name, Supplier<Object> value) {
        return create(name, value, null);
    }

    default VarDescriptor create(String name, Supplier<Object> value, String service) {
        return new VarDescriptor() {
            @Override
            public String getName() {
                return name;
            }

            @Override
            public String getServiceName() {
                return service;
            }

            @Override
            public Supplier<Object> getValue() {
                // A fresh MemoizedSupplier wraps the stored supplier on each getValue call, so
                // repeated calls return distinct supplier objects.
                return new MemoizedSupplier<>(value);
            }
        };
    }
}
