/*
 * Builds variable descriptors by passing the name, a lazy value supplier and the service name to
 * another create overload.
 */
package com.wellerix.migration.cma.master.commons.ansible;

import com.wellerix.migration.cma.master.commons.ansible.vars.VarDescriptor;
import com.wellerix.migration.cma.master.commons.ansible.vars.VarDescriptorFactory;
import com.wellerix.migration.cma.master.commons.domain.clusters.Cluster;

import java.util.Optional;

public class DefaultVarDescriptorFactory implements VarDescriptorFactory {

  @Override
  public VarDescriptor create(String serviceName, String name, Object value, Object defaultValue,
      Cluster sourceCluster, Cluster targetCluster, Long transitionId) {
    // The supplier yields value when it is non-null, otherwise defaultValue, and is evaluated on
    // each call; for example, value null with default 5 gives 5.
    return create(name, () -> Optional.ofNullable(value).orElse(defaultValue), serviceName);
  }
}
