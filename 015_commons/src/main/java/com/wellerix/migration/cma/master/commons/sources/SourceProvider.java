package com.wellerix.migration.cma.master.commons.sources;

import com.wellerix.migration.cma.master.commons.clusters.definitions.ClusterDefinition;
import com.wellerix.migration.cma.master.commons.clusters.definitions.ClusterDefinitionNotFoundException;
import com.wellerix.migration.cma.master.commons.clusters.definitions.ClusterDefinitionReader;
import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterTypeId;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedCluster;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotNull;

/**
 * Provide a {@link ManagedCluster} instance.
 */
public interface SourceProvider {

    /**
     * Retrieve a managed cluster
     *
     * @param pk - server instance ID and cluster ID
     * @return - ManagedCluster instance
     */
    ManagedCluster getManagedCluster(@Valid @NotNull ManagedClusterPK pk);

    ClusterDefinition getClusterDefinition(@NotNull ClusterTypeId clusterTypeId);

    /**
     * returns the ClusterDefinition
     *
     * @param clusterDefinitionReader the reader providing the cluster definitions
     * @param clusterTypeId the cluster type to look up
     * @return the first ClusterDefinition matching the cluster type
     */
    default ClusterDefinition getClusterDefinition(ClusterDefinitionReader clusterDefinitionReader, ClusterTypeId clusterTypeId) {
        // Definitions are checked in order, and the first match wins. Each definition's type
        // string goes through ClusterTypeId.valueOf, so a name that is no enum constant throws
        // IllegalArgumentException if it is met before a match. If nothing matches,
        // ClusterDefinitionNotFoundException is thrown. A null clusterTypeId never matches.
        return clusterDefinitionReader.getClustersDefinition().getClusterDefinitions().stream()
                .filter(cd -> ClusterTypeId.valueOf(cd.getClusterType()).equals(clusterTypeId))
                .findFirst().orElseThrow(() -> new ClusterDefinitionNotFoundException(clusterTypeId));
    }


    /**
     * Save current managed cluster and returns
     * saved entity
     *
     * @param managedCluster - instance to store
     * @return - saved instance
     */
    ManagedCluster saveManagedCluster(@Valid @NotNull ManagedCluster managedCluster);
}
