/*
 * Contract for producing built-in variable descriptors from a source cluster.
 */
package com.wellerix.migration.cma.master.commons.ansible.vars;

import com.wellerix.migration.cma.master.commons.domain.clusters.Cluster;
import com.wellerix.migration.cma.master.commons.kerberos.KerberosConfigProvider;
import com.wellerix.migration.cma.master.commons.sources.SourceServiceUtils;

import java.util.List;
import java.util.Set;

import org.apache.commons.text.StringSubstitutor;

public interface SourceBuiltInVarService {

    /**
     * Convenience overload: derives the service set from the cluster through
     * SourceServiceUtils.getClusterServiceTypes and then delegates. Implementers only write the
     * four-argument version, and callers without a precomputed set can still use this one.
     */
    default List<BuiltInVarDescriptor> getSourceBuiltInVarDescriptors(Cluster cluster, StringSubstitutor substitutor, KerberosConfigProvider kerberosConfigProvider) {
        return getSourceBuiltInVarDescriptors(cluster, substitutor, SourceServiceUtils.getClusterServiceTypes(cluster), kerberosConfigProvider);
    }

    List<BuiltInVarDescriptor> getSourceBuiltInVarDescriptors(Cluster cluster, StringSubstitutor substitutor, Set<String> clusterServices, KerberosConfigProvider kerberosConfigProvider);
}
