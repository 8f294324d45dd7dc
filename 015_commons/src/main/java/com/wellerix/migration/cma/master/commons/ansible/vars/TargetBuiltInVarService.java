/*
 * Contract for producing built-in variable descriptors for a target cluster, using a substitutor
 * the caller passes in.
 */
package com.wellerix.migration.cma.master.commons.ansible.vars;

import com.wellerix.migration.cma.master.commons.domain.clusters.Cluster;

import java.util.List;

import org.apache.commons.text.StringSubstitutor;

public interface TargetBuiltInVarService {
    List<BuiltInVarDescriptor> getTargetBuiltInVarDescriptors(Cluster cluster, StringSubstitutor substitutor);
}
