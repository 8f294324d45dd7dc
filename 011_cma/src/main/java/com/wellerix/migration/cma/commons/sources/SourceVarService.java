/*
 * Provides built-in variable descriptors taken from a source cluster for one source type. The
 * constructor picks a SourceBuiltInVarService once: CDHSourceVarService for CDH5, CDH6 and
 * CDP_PVC_BASE, or a lambda returning an empty list for the other types. Every source query is
 * forwarded to that delegate. The target and transition queries return empty lists without looking
 * at their arguments, so source variables are the only ones this class supplies.
 */
package com.wellerix.migration.cma.commons.sources;

import com.wellerix.migration.cma.commons.ansible.vars.BuiltInVarDescriptor;
import com.wellerix.migration.cma.commons.ansible.vars.SourceBuiltInVarService;
import com.wellerix.migration.cma.commons.ansible.vars.VarDescriptor;
import com.wellerix.migration.cma.commons.ansible.vars.VarService;
import com.wellerix.migration.cma.commons.clients.cm.DefaultCm5Client;
import com.wellerix.migration.cma.commons.credentials.CredentialProvider;
import com.wellerix.migration.cma.commons.domain.sources.SourceCluster;
import com.wellerix.migration.cma.commons.domain.targets.TargetCluster;
import com.wellerix.migration.cma.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.commons.scan.ScanProperties;
import com.wellerix.migration.cma.commons.sources.vars.CDHSourceVarService;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import lombok.Getter;

import org.apache.commons.text.StringSubstitutor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SourceVarService implements VarService {

    private static final Logger LOGGER = LoggerFactory.getLogger(SourceVarService.class);

    @Getter
    private final SourceTypeId sourceTypeId;

    private final SourceBuiltInVarService sourceBuiltInVarService;
    private final CredentialProvider credentialProvider;

    public SourceVarService(SourceTypeId sourceTypeId, ScanProperties scanProperties, String cmaRootDir, CredentialProvider credentialProvider) {
        this.sourceTypeId = sourceTypeId;
        this.credentialProvider = credentialProvider;
        // A null source type throws NullPointerException before a delegate is assigned; because
        // the field is final, each case assigns it exactly once.
        switch (Objects.requireNonNull(sourceTypeId)) {
            case CDH6, CDP_PVC_BASE -> sourceBuiltInVarService = new CDHSourceVarService(credentialProvider, scanProperties, cmaRootDir);
            // CDH5 alone receives an explicitly constructed DefaultCm5Client, while CDH6 and
            // CDP_PVC_BASE use the constructor that takes no client argument.
            case CDH5 -> sourceBuiltInVarService = new CDHSourceVarService(new DefaultCm5Client(), credentialProvider, scanProperties, cmaRootDir);
            // HDP2, HDP3 and HDP7 fall back to a service that yields no descriptors, and unlike
            // the descriptor factory no warning is logged.
            default -> sourceBuiltInVarService = getDefaultSourceVarService();
        }
    }

    private static SourceBuiltInVarService getDefaultSourceVarService() {
        return (sourceCluster, substitutor, clusterServices) -> Collections.emptyList();
    }

    @Override
    public List<BuiltInVarDescriptor> getBuiltInVarDescriptors(SourceCluster sourceCluster, TargetCluster targetCluster, Transition transition, StringSubstitutor substitutor, Set<String> clusterServices) {
        // Target cluster and transition are ignored, so the result equals
        // getSourceBuiltInVarDescriptors for the same cluster, substitutor and service set.
        return getSourceBuiltInVarDescriptors(sourceCluster, substitutor, clusterServices);
    }

    @Override
    public List<BuiltInVarDescriptor> getSourceBuiltInVarDescriptors(SourceCluster sourceCluster, StringSubstitutor substitutor, Set<String> clusterServices) {
        return sourceBuiltInVarService.getSourceBuiltInVarDescriptors(sourceCluster, substitutor, clusterServices);
    }

    @Override
    public List<BuiltInVarDescriptor> getTargetBuiltInVarDescriptors(TargetCluster targetCluster, StringSubstitutor substitutor) {
        return Collections.emptyList();
    }

    @Override
    public List<BuiltInVarDescriptor> getTransitionBuiltInVarDescriptors(Transition transition, StringSubstitutor substitutor) {
        return Collections.emptyList();
    }

    @Override
    public boolean isEnabledVarDescriptor(VarDescriptor varDescriptor, Set<String> clusterServices) {
        // Returns false for every descriptor, whatever clusterServices contains.
        return false;
    }
}
