/*
 * Copies the cluster type classes from the definitions supplied by ClusterDefinitionReader into
 * the database, updating rows that already exist and inserting the rest. loadClusterTypeClasses
 * does all the work in one transaction and holds no state beyond its two injected collaborators.
 */
package com.wellerix.migration.cma.master.core.clusters.types;

import com.wellerix.migration.cma.master.commons.clusters.definitions.ClusterDefinitionReader;
import com.wellerix.migration.cma.master.commons.clusters.definitions.ClusterTypeClassDefinition;
import com.wellerix.migration.cma.master.commons.clusters.definitions.ClustersDefinition;
import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterTypeClass;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class ClusterTypeClassService {

    private final ClusterTypeClassRepository clusterTypeClassRepository;

    private final ClusterDefinitionReader clusterDefinitionReader;

    public ClusterTypeClassService(ClusterTypeClassRepository clusterTypeClassRepository, ClusterDefinitionReader clusterDefinitionReader) {
        this.clusterTypeClassRepository = clusterTypeClassRepository;
        this.clusterDefinitionReader = clusterDefinitionReader;
    }

    /**
     * This is an upsert only: stored classes that are absent from the definitions are left
     * untouched. All entities are saved and flushed in one call, so a runtime failure rolls back
     * the whole batch.
     */
    @Transactional
    public void loadClusterTypeClasses() {
        ClustersDefinition clustersDefinition = clusterDefinitionReader.getClustersDefinition();

        clusterTypeClassRepository.saveAllAndFlush(clustersDefinition.getClusterTypeClasses().stream()
                .map(clusterTypeClassDefinition -> {

                    ClusterTypeClassDefinition.ClusterServerDefinition serverDefinition = clusterTypeClassDefinition.getServer();

                    // Reuses the stored entity when the class id already exists, so columns not
                    // set below keep their values; otherwise a new entity is built carrying only
                    // the id.
                    ClusterTypeClass clusterTypeClass = clusterTypeClassRepository.findById(clusterTypeClassDefinition.getClassId())
                            .orElse(ClusterTypeClass.builder()
                                    .classId(clusterTypeClassDefinition.getClassId()).build());

                    clusterTypeClass.setName(clusterTypeClassDefinition.getName());
                    clusterTypeClass.setSvgIcon(clusterTypeClassDefinition.getSvgIcon());

                    // A class with no server gets empty strings, not null, in both server fields.
                    clusterTypeClass.setServerSvgIcon(serverDefinition == null ? "" : serverDefinition.getSvgIcon());
                    clusterTypeClass.setServerName(serverDefinition == null ? "" : serverDefinition.getName());

                    return clusterTypeClass;
                })
                .toList());

    }
}
