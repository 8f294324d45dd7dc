/*
 * Supplies built-in variable descriptors for a transition, with a path substitutor.
 */
package com.wellerix.migration.cma.commons.ansible.vars;

import com.wellerix.migration.cma.commons.domain.transitions.Transition;

import java.util.List;

import org.apache.commons.text.StringSubstitutor;

public interface TransitionBuiltInVarService {
  List<BuiltInVarDescriptor> getTransitionBuiltInVarDescriptors(
      Transition transition,
      StringSubstitutor substitutor);
}
