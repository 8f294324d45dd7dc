/*
 * A VarService with no built-in variables: every descriptor lookup returns an empty list, and the
 * deprecated enablement check throws. Source, target, transition and combined lookups all ignore
 * their arguments.
 */
package com.wellerix.migration.cma.commons.ansible.vars;

import com.wellerix.migration.cma.commons.domain.sources.SourceCluster;
import com.wellerix.migration.cma.commons.domain.targets.TargetCluster;
import com.wellerix.migration.cma.commons.domain.transitions.Transition;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.apache.commons.text.StringSubstitutor;

public class DefaultVarService implements VarService {

  @Override
  public List<BuiltInVarDescriptor> getBuiltInVarDescriptors(
      SourceCluster sourceCluster,
      TargetCluster targetCluster,
      Transition transition,
      StringSubstitutor substitutor,
      Set<String> clusterServices) {
    // Collections.emptyList() is immutable, so callers cannot add to the returned list.
    return Collections.emptyList();
  }

  @Override
  public List<BuiltInVarDescriptor> getSourceBuiltInVarDescriptors(
      SourceCluster sourceCluster,
      StringSubstitutor substitutor,
      Set<String> clusterServices) {
    return Collections.emptyList();
  }

  @Override
  public List<BuiltInVarDescriptor> getTargetBuiltInVarDescriptors(
      TargetCluster targetCluster,
      StringSubstitutor substitutor) {
    return Collections.emptyList();
  }

  @Override
  public List<BuiltInVarDescriptor> getTransitionBuiltInVarDescriptors(
      Transition transition,
      StringSubstitutor substitutor) {
    return Collections.emptyList();
  }

  @Override
  public boolean isEnabledVarDescriptor(
      VarDescriptor varDescriptor,
      Set<String> clusterServices) {
    // Any call here throws UnsupportedOperationException, whatever descriptor or services are
    // passed.
    throw new UnsupportedOperationException();
  }
}
