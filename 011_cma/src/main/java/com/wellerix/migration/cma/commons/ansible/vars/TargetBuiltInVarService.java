/*
 * Supplies built-in variable descriptors for a target cluster, with a path substitutor.
 */
package com.wellerix.migration.cma.commons.ansible.vars;

import com.wellerix.migration.cma.commons.domain.targets.TargetCluster;

import java.util.List;

import org.apache.commons.text.StringSubstitutor;

public interface TargetBuiltInVarService {
  List<BuiltInVarDescriptor> getTargetBuiltInVarDescriptors(
      TargetCluster targetCluster,
      StringSubstitutor substitutor);
}
