/*
 * Contract for producing built-in variable descriptors tied to a transition, using a substitutor
 * the caller supplies.
 */
package com.wellerix.migration.cma.master.commons.ansible.vars;

import com.wellerix.migration.cma.master.commons.domain.transitions.Transition;

import java.util.List;

import org.apache.commons.text.StringSubstitutor;

public interface TransitionBuiltInVarService {
    List<BuiltInVarDescriptor> getTransitionBuiltInVarDescriptors(Transition transition, StringSubstitutor substitutor);
}
