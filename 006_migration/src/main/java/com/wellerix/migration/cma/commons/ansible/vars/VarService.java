package com.wellerix.migration.cma.commons.ansible.vars;

import com.wellerix.migration.cma.commons.ansible.GeneratorData;
import com.wellerix.migration.cma.commons.domain.sources.SourceCluster;
import com.wellerix.migration.cma.commons.domain.targets.TargetCluster;
import com.wellerix.migration.cma.commons.sources.SourceServiceUtils;

import java.util.List;
import java.util.Set;

import org.apache.commons.text.StringSubstitutor;

/**
 * Specifies the generation of built-in user variables
 */
public interface VarService {

    /**
     * Takes the cluster services from generatorData rather than deriving them from the source
     * cluster.
     */
    default List<BuiltInVarDescriptor> getBuiltInVarDescriptors(GeneratorData generatorData) {
        return getBuiltInVarDescriptors(
                generatorData.getSourceCluster(),
                generatorData.getTargetCluster(),
                generatorData.getPathVariableSubstitutor(),
                generatorData.getClusterServices()
        );
    }

    /**
     * For callers without a precomputed service set. The services are derived from the source
     * cluster through SourceServiceUtils.
     */
    default List<BuiltInVarDescriptor> getBuiltInVarDescriptors(
            SourceCluster sourceCluster,
            TargetCluster targetCluster,
            StringSubstitutor substitutor) {
        return getBuiltInVarDescriptors(
                sourceCluster,
                targetCluster,
                substitutor,
                SourceServiceUtils.getClusterServiceTypes(sourceCluster));

    }

    /**
     * Creates the list of built-in variables
     * @param sourceCluster the input source cluster
     * @param targetCluster the input target cluster
     * @param substitutor the path variable substitution util
     * @param clusterServices the services of the cluster
     * @return list of the built-in variables
     */
    List<BuiltInVarDescriptor> getBuiltInVarDescriptors(
            SourceCluster sourceCluster,
            TargetCluster targetCluster,
            StringSubstitutor substitutor,
            Set<String> clusterServices);

    /**
     * Should the variable be created for this environment
     * @param varDescriptor the variable descriptor
     * @param clusterServices the services of the cluster
     * @return true if the variable should be generated, false otherwise
     */
    @Deprecated
    boolean isEnabledVarDescriptor(VarDescriptor varDescriptor, Set<String> clusterServices);
}
