/*
 * Supplies built-in variable descriptors for a target cluster through a provider chosen once in
 * the constructor: the CDP provider for the three CDP target types, and a provider with no
 * variables for any other type. Only the general and target-specific queries reach that provider.
 * Source and transition queries return empty lists, and isEnabledVarDescriptor returns false
 * whatever it is given.
 */
package com.wellerix.migration.cma.commons.targets;

import com.wellerix.migration.cma.commons.ansible.vars.BuiltInVarDescriptor;
import com.wellerix.migration.cma.commons.ansible.vars.TargetBuiltInVarService;
import com.wellerix.migration.cma.commons.ansible.vars.VarDescriptor;
import com.wellerix.migration.cma.commons.ansible.vars.VarService;
import com.wellerix.migration.cma.commons.domain.sources.SourceCluster;
import com.wellerix.migration.cma.commons.domain.targets.TargetCluster;
import com.wellerix.migration.cma.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.commons.targets.vars.CDPTargetVarService;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import lombok.Getter;

import org.apache.commons.text.StringSubstitutor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TargetVarService implements VarService
{

    private static final Logger LOGGER = LoggerFactory.getLogger(TargetVarService.class);

    @Getter
    private final TargetTypeId sourceTypeId;

    /**
     * Chosen in the constructor and never replaced; every target lookup goes through it.
     */
    private final TargetBuiltInVarService targetBuiltInVarService;


    /**
     * cmaRootDir is used only for CDP types, where it is handed to the CDP provider; for other
     * types it is ignored.
     */
    public TargetVarService(final TargetTypeId sourceTypeId,
                            final String cmaRootDir) 
    {
        this.sourceTypeId = sourceTypeId;

        //Currently CDP PVC, CDP PVC BASE and CDP PC use the same set of target built-in services. 
        switch (sourceTypeId)
        {
            // CDP_PC, CDP_PVC and CDP_PVC_BASE each get a CDPTargetVarService built from the same
            // root directory.
            case CDP_PC, CDP_PVC, CDP_PVC_BASE -> {
                this.targetBuiltInVarService = new CDPTargetVarService(cmaRootDir);
            }
            // Any other enum value gets a provider with no variables, so lookups for such a target
            // return an empty list instead of failing.
            default -> {
                this.targetBuiltInVarService = getDefaultTargetVarService();
            }
        }
    }

    private static TargetBuiltInVarService getDefaultTargetVarService()
    {
        // The lambda ignores both arguments, so even a null cluster or substitutor yields an empty
        // list.
        return (targetCluster, substitutor) -> Collections.emptyList();
    }

    @Override
    public List<BuiltInVarDescriptor> getBuiltInVarDescriptors(final SourceCluster sourceCluster,
                                                               final TargetCluster targetCluster,
                                                               final Transition transition,
                                                               final StringSubstitutor substitutor,
                                                               final Set<String> clusterServices) 
    {
        // The source cluster, transition and service set are dropped; only the target cluster and
        // substitutor reach the provider, so the result equals a direct call to
        // getTargetBuiltInVarDescriptors.
        return getTargetBuiltInVarDescriptors(targetCluster, substitutor);
    }

    @Override
    public List<BuiltInVarDescriptor> getSourceBuiltInVarDescriptors(final SourceCluster sourceCluster,
                                                                     final StringSubstitutor substitutor,
                                                                     final Set<String> clusterServices) 
    {
        // No source-side variables come from a target service, whatever the source cluster or
        // services.
        return Collections.emptyList();
    }

    @Override
    public List<BuiltInVarDescriptor> getTargetBuiltInVarDescriptors(final TargetCluster targetCluster,
                                                                     StringSubstitutor substitutor) 
    {
        return targetBuiltInVarService.getTargetBuiltInVarDescriptors(targetCluster, substitutor);
    }

    @Override
    public List<BuiltInVarDescriptor> getTransitionBuiltInVarDescriptors(Transition transition,
                                                                         StringSubstitutor substitutor) 
    {
        // Both parameters are ignored and no transition variables are produced.
        return Collections.emptyList();
    }

    @Override
    public boolean isEnabledVarDescriptor(VarDescriptor varDescriptor, Set<String> clusterServices) 
    {
        //No var descriptor is reported as enabled by this service.
        return false;
    }


}
