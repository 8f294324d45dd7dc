/*
 * Variable service for source clusters that produces built-in variable descriptors from the source
 * side only. The constructor binds a built-in variable service by cluster type. CDH6 and
 * CDP_PVC_BASE get the CDH service, CDH5 gets the same class with an explicit DefaultCm5Client,
 * and every other type, CDP_PC included, gets a fallback that returns an empty list. Target and
 * transition descriptors are always empty, and no descriptor is reported as enabled.
 */
package com.wellerix.migration.cma.master.commons.sources;

import com.wellerix.migration.cma.master.commons.ansible.vars.BuiltInVarDescriptor;
import com.wellerix.migration.cma.master.commons.ansible.vars.SourceBuiltInVarService;
import com.wellerix.migration.cma.master.commons.ansible.vars.VarDescriptor;
import com.wellerix.migration.cma.master.commons.ansible.vars.VarService;
import com.wellerix.migration.cma.master.commons.clients.cm.DefaultCm5Client;
import com.wellerix.migration.cma.master.commons.credentials.CredentialProvider;
import com.wellerix.migration.cma.master.commons.domain.clusters.Cluster;
import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterTypeId;
import com.wellerix.migration.cma.master.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.master.commons.kerberos.KerberosConfigProvider;
import com.wellerix.migration.cma.master.commons.scan.ScanProperties;
import com.wellerix.migration.cma.master.commons.sources.vars.CDHSourceVarService;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import lombok.Getter;

import org.apache.commons.text.StringSubstitutor;

public class SourceVarService implements VarService {

    @Getter
    private final ClusterTypeId clusterTypeId;

    /**
     * Delegate chosen in the constructor; every source descriptor lookup goes through it.
     */
    private final SourceBuiltInVarService sourceBuiltInVarService;


    public SourceVarService(ClusterTypeId clusterTypeId, ScanProperties scanProperties, String cmaRootDir,
                            CredentialProvider credentialProvider) {
        this.clusterTypeId = clusterTypeId;
        // A null clusterTypeId throws NullPointerException from this switch.
        switch (clusterTypeId) {
            case CDH6, CDP_PVC_BASE -> sourceBuiltInVarService = new CDHSourceVarService(credentialProvider, scanProperties, cmaRootDir);
            // CDH5 is the only type given a client instance here, and each SourceVarService
            // creates its own new DefaultCm5Client.
            case CDH5 -> sourceBuiltInVarService = new CDHSourceVarService(new DefaultCm5Client(), credentialProvider, scanProperties, cmaRootDir);
            default -> sourceBuiltInVarService = getDefaultSourceVarService();
        }
    }

    private static SourceBuiltInVarService getDefaultSourceVarService() {
        // The fallback ignores every argument and returns an immutable empty list.
        return (cluster, substitutor, clusterServices, kerberosConfigProvider) -> Collections.emptyList();
    }

    @Override
    public List<BuiltInVarDescriptor> getBuiltInVarDescriptors(Cluster sourceCluster,
                                                               Cluster targetCluster,
                                                               Transition transition,
                                                               StringSubstitutor substitutor,
                                                               Set<String> clusterServices,
                                                               KerberosConfigProvider kerberosConfigProvider) {

        // targetCluster and transition are not used, so the combined result equals the source
        // descriptors alone; for a CDP_PC cluster that is an empty list.
        return getSourceBuiltInVarDescriptors(sourceCluster, substitutor, clusterServices, kerberosConfigProvider);
    }

    @Override
    public List<BuiltInVarDescriptor> getSourceBuiltInVarDescriptors(Cluster cluster, StringSubstitutor substitutor, Set<String> clusterServices, KerberosConfigProvider kerberosConfigProvider) {
        return sourceBuiltInVarService.getSourceBuiltInVarDescriptors(cluster, substitutor, clusterServices, kerberosConfigProvider);
    }

    @Override
    public List<BuiltInVarDescriptor> getTargetBuiltInVarDescriptors(Cluster cluster, StringSubstitutor substitutor) {
        // A source service contributes no target-side built-ins; the returned list is immutable.
        return Collections.emptyList();
    }

    @Override
    public List<BuiltInVarDescriptor> getTransitionBuiltInVarDescriptors(Transition transition, StringSubstitutor substitutor) {
        // Transition built-ins are likewise always an immutable empty list.
        return Collections.emptyList();
    }


    /**
     * Check if the varDescriptor could be enabled given the set of services
     *
     * @param varDescriptor the vardescriptor being checked for enabling.
     * @param clusterServiceTypes the set of enabled service names
     * @return true if enabled; otherwise, false
     */
    @Override
    public boolean isEnabledVarDescriptor(VarDescriptor varDescriptor, Set<String> clusterServiceTypes) {
        // Returns false for every descriptor and service set, so no descriptor is enabled through
        // this service.
        return false;
    }

}
