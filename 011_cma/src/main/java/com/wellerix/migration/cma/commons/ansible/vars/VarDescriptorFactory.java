/*
 * Creates variable descriptors, either from cluster and transition context through the abstract
 * create or as anonymous descriptors built from a name, value supplier and optional service.
 */
package com.wellerix.migration.cma.commons.ansible.vars;

import com.wellerix.migration.cma.commons.core.MemoizedSupplier;
import com.wellerix.migration.cma.commons.domain.sources.SourceCluster;
import com.wellerix.migration.cma.commons.domain.targets.TargetCluster;

import java.util.function.Supplier;

public interface VarDescriptorFactory {

  default VarDescriptor create(
      String name,
      Object value,
      Object defaultValue,
      SourceCluster sourceCluster,
      TargetCluster targetCluster,
      Long transitionId) {
    // The context overload without a service passes null as the service.
    return create(null, name, value, defaultValue, sourceCluster,
        targetCluster, transitionId);
  }

  VarDescriptor create(
      String service,
      String name,
      Object value,
      Object defaultValue,
      SourceCluster sourceCluster,
      TargetCluster targetCluster,
      Long transitionId);

  default VarDescriptor create(String name, Object value) {
    // A fixed value is wrapped so every path ends in the supplier-based create.
    return create(name, () -> value);
  }

  default VarDescriptor create(String name, Supplier<Object> value) {
    // No service name is attached.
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
        // Each getValue call builds a new MemoizedSupplier around the same value supplier, so
        // wrappers from separate calls are distinct objects.
        return new MemoizedSupplier<>(value);
      }
    };
  }
}
