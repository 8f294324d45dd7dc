/*
 * No-op VarService: every descriptor lookup ignores its arguments and returns an empty list, and
 * the deprecated enablement check is unsupported.
 */
package com.wellerix.migration.cma.master.commons.ansible.vars;

import com.wellerix.migration.cma.master.commons.domain.clusters.Cluster;
import com.wellerix.migration.cma.master.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.master.commons.kerberos.KerberosConfigProvider;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.apache.commons.text.StringSubstitutor;

public class DefaultVarService implements VarService {
    @Override
    public List<BuiltInVarDescriptor> getBuiltInVarDescriptors(Cluster sourceCluster, Cluster targetCluster, Transition transition, StringSubstitutor substitutor, Set<String> clusterServices, KerberosConfigProvider kerberosConfigProvider) {
        // Collections.emptyList is immutable, so a caller that tries to add descriptors to this
        // result gets UnsupportedOperationException instead of a growing list.
        return Collections.emptyList();
    }

    @Override
    public List<BuiltInVarDescriptor> getSourceBuiltInVarDescriptors(Cluster cluster, StringSubstitutor substitutor, Set<String> clusterServices, KerberosConfigProvider kerberosConfigProvider) {
        return Collections.emptyList();
    }

    @Override
    public List<BuiltInVarDescriptor> getTargetBuiltInVarDescriptors(Cluster cluster, StringSubstitutor substitutor) {
        return Collections.emptyList();
    }

    @Override
    public List<BuiltInVarDescriptor> getTransitionBuiltInVarDescriptors(Transition transition, StringSubstitutor substitutor) {
        return Collections.emptyList();
    }

    @Override
    public boolean isEnabledVarDescriptor(VarDescriptor varDescriptor, Set<String> clusterServices) {
        // Any call fails, so enablement checks only work through an implementation that overrides
        // this method.
        throw new UnsupportedOperationException();
    }
}
