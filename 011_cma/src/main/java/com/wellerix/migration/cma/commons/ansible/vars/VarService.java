/*
 * Joins the source, target and transition built-in variable services and adds a combined lookup
 * over all three contexts. Overloads narrow to one abstract method that takes explicit cluster
 * services.
 */
package com.wellerix.migration.cma.commons.ansible.vars;

import com.wellerix.migration.cma.commons.ansible.GeneratorData;
import com.wellerix.migration.cma.commons.domain.sources.SourceCluster;
import com.wellerix.migration.cma.commons.domain.targets.TargetCluster;
import com.wellerix.migration.cma.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.commons.sources.SourceServiceUtils;

import java.util.List;
import java.util.Set;

import org.apache.commons.text.StringSubstitutor;

public interface VarService extends SourceBuiltInVarService, TargetBuiltInVarService, TransitionBuiltInVarService {

  /**
   * All five arguments come from GeneratorData, including its path substitutor and its own cluster
   * service set. Nothing is recomputed here.
   */
  default List<BuiltInVarDescriptor> getBuiltInVarDescriptors(GeneratorData generatorData) {
    return getBuiltInVarDescriptors(
        generatorData.getSourceCluster(),
        generatorData.getTargetCluster(),
        generatorData.getTransition(),
        generatorData.getPathVariableSubstitutor(),
        generatorData.getClusterServices());
  }

  default List<BuiltInVarDescriptor> getBuiltInVarDescriptors(
      SourceCluster sourceCluster,
      TargetCluster targetCluster,
      Transition transition,
      StringSubstitutor substitutor) {
    // When no service set is given, it is derived from the source cluster alone.
    return getBuiltInVarDescriptors(
        sourceCluster,
        targetCluster,
        transition,
        substitutor,
        SourceServiceUtils.getClusterServiceTypes(sourceCluster));
  }

  /**
   * The overloads above end here; implementations decide how the services and substitutor shape
   * the descriptors.
   */
  List<BuiltInVarDescriptor> getBuiltInVarDescriptors(
      SourceCluster sourceCluster,
      TargetCluster targetCluster,
      Transition transition,
      StringSubstitutor substitutor,
      Set<String> clusterServices);

  /**
   * Deprecated; DefaultVarService throws UnsupportedOperationException for it.
   */
  @Deprecated
  boolean isEnabledVarDescriptor(
      VarDescriptor varDescriptor,
      Set<String> clusterServices);
}
