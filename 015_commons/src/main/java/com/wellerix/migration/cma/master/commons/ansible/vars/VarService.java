/*
 * Combines the source, target and transition descriptor contracts with an all-at-once lookup.
 * Implementers provide the six-argument getBuiltInVarDescriptors plus the inherited per-side
 * methods, and the default overloads fill in the service set and the Kerberos provider.
 */
package com.wellerix.migration.cma.master.commons.ansible.vars;

import com.wellerix.migration.cma.master.commons.ansible.GeneratorData;
import com.wellerix.migration.cma.master.commons.domain.clusters.Cluster;
import com.wellerix.migration.cma.master.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.master.commons.kerberos.KerberosConfigProvider;
import com.wellerix.migration.cma.master.commons.sources.SourceServiceUtils;

import java.util.List;
import java.util.Set;

import org.apache.commons.text.StringSubstitutor;

public interface VarService extends SourceBuiltInVarService, TargetBuiltInVarService, TransitionBuiltInVarService {
    /**
     * Constants shared with every implementation.
     */
    String HIVE_EXTERNAL_TABLE_BASE_DIR = "/warehouse/tablespace/external/hive";
    String SYSTEM_USER = "process_username";

    /**
     * Takes the clusters, transition, substitutor and service set from GeneratorData but always
     * passes a null KerberosConfigProvider, so implementations must accept null there.
     */
    default List<BuiltInVarDescriptor> getBuiltInVarDescriptors(GeneratorData generatorData) {
        return getBuiltInVarDescriptors(generatorData.getSourceCluster(), generatorData.getTargetCluster(), generatorData.getTransition(), generatorData.getPathVariableSubstitutor(), generatorData.getClusterServices(), null);
    }

    /**
     * The service set is derived from the source cluster only, not from the target.
     */
    default List<BuiltInVarDescriptor> getBuiltInVarDescriptors(Cluster sourceCluster, Cluster targetCluster, Transition transition, StringSubstitutor substitutor, KerberosConfigProvider kerberosConfigProvider) {
        return getBuiltInVarDescriptors(sourceCluster, targetCluster, transition, substitutor, SourceServiceUtils.getClusterServiceTypes(sourceCluster), kerberosConfigProvider);
    }

    List<BuiltInVarDescriptor> getBuiltInVarDescriptors(Cluster sourceCluster, Cluster targetCluster, Transition transition, StringSubstitutor substitutor, Set<String> clusterServices, KerberosConfigProvider kerberosConfigProvider);

    @Deprecated
    boolean isEnabledVarDescriptor(VarDescriptor varDescriptor, Set<String> clusterServices);
}
