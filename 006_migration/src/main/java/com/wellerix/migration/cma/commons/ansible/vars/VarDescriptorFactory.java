/*
 * Builds VarDescriptor instances, either through the cluster-aware create that each implementation
 * must supply or through default methods that wrap a name and a value supplier in an anonymous
 * descriptor. The cluster-aware overload without a service delegates with a null service, while
 * the name-and-value overloads ignore clusters entirely.
 */
package com.wellerix.migration.cma.commons.ansible.vars;

import com.wellerix.migration.cma.commons.domain.sources.SourceCluster;
import com.wellerix.migration.cma.commons.domain.targets.TargetCluster;

import java.util.function.Supplier;

public interface VarDescriptorFactory {

    default VarDescriptor create(
            String name,
            Object value,
            Object defaultValue,
            SourceCluster sourceCluster,
            TargetCluster targetCluster) {
        // Passing null as the service leaves the descriptor unbound to any service.
        return create(null, name, value, defaultValue, sourceCluster, targetCluster);
    }

    VarDescriptor create(
            String service,
            String name,
            Object value,
            Object defaultValue,
            SourceCluster sourceCluster,
            TargetCluster targetCluster);

    default VarDescriptor create(String name, Object value) {
        // The value is captured in a constant supplier, so every read returns that same object,
        // including null.
        return create(name, () -> value);
    }

    default VarDescriptor create(String name, Supplier<Object> value) {
        // A null service means the descriptor is not tied to any cluster service.
        return create(name, value, null);
    }

    default VarDescriptor create(String name, Supplier<Object> value, String service) {
        // The anonymous descriptor keeps the given supplier itself, so the value is computed on
        // each getValue().get() call rather than here.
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
                return value;
            }
        };
    }

}
