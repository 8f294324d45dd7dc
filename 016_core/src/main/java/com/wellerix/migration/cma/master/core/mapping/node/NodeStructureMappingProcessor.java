/*
 * Handles structure mappings for the NODE_DATA role by filling in the node-location steps of the
 * base mapping processor. Source paths are resolved to existing node locations within a managed
 * cluster. Target paths start from the request's target path and copy the source's permission.
 * Target locations are then created or updated with the single mapping status given to this
 * instance, and each is returned keyed by its stored path. Creating and removing the links between
 * source and target locations is handed to NodeLocationMapService.
 */
package com.wellerix.migration.cma.master.core.mapping.node;

import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;
import com.wellerix.migration.cma.master.commons.domain.mapping.MappingStatus;
import com.wellerix.migration.cma.master.commons.domain.mapping.StructureMapping;
import com.wellerix.migration.cma.master.commons.domain.mapping.StructureMappingRoleType;
import com.wellerix.migration.cma.master.commons.domain.plans.Plan;
import com.wellerix.migration.cma.master.commons.domain.scan.data.NodeLocation;
import com.wellerix.migration.cma.master.core.mapping.BaseStructureMappingProcessor;
import com.wellerix.migration.cma.master.core.mapping.StructureMappingUtils;
import com.wellerix.migration.cma.master.core.mapping.model.NewStructureMappingRequest;
import com.wellerix.migration.cma.master.core.sources.scan.data.DataLocationPath;
import com.wellerix.migration.cma.master.core.sources.scan.data.node.NodeLocationPath;
import com.wellerix.migration.cma.master.core.sources.scan.data.node.NodeLocationService;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections4.CollectionUtils;

@Slf4j
public class NodeStructureMappingProcessor extends BaseStructureMappingProcessor<NodeLocationPath> {
    private final NodeLocationService nodeLocationService;
    /**
     * Every target location this instance creates or updates gets this same status.
     */
    private final MappingStatus mappingStatus;
    private final NodeLocationMapService nodeLocationMapService;

    public NodeStructureMappingProcessor(NodeLocationService nodeLocationService, MappingStatus mappingStatus, NodeLocationMapService nodeLocationMapService) {
        // Ties this processor to NODE_DATA, the role type it handles.
        super(StructureMappingRoleType.NODE_DATA);
        this.nodeLocationService = nodeLocationService;
        this.mappingStatus = mappingStatus;
        this.nodeLocationMapService = nodeLocationMapService;
    }

    @Override
    protected Set<NodeLocationPath> getExistingStructureLocationPaths(ManagedClusterPK managedClusterId,
                                                                      Set<String> sourcePaths) {
        // Returns only those of the given paths that already exist as node locations in that
        // cluster.
        return nodeLocationService.getNodeLocationIdsByPaths(managedClusterId, sourcePaths);
    }

    @Override
    protected NodeLocationPath createInitialTargetLocationPath(NewStructureMappingRequest request,
                                                               DataLocationPath sourceLocationPath) {
        // set as null since it's a NodeLocation creation
        return new NodeLocationPath(null, request.targetPath().toString(),
                StructureMappingUtils.getPermission(sourceLocationPath));
    }

    @Override
    protected Map<String, NodeLocationPath> saveNewTargetLocationPaths(Plan plan,
                                                                       Set<NodeLocationPath> targetNodeLocationPaths) {
        // The new locations are created on the plan's target cluster, not the source cluster.
        Collection<NodeLocation> nodeLocations = nodeLocationService.createNewMappedNodeLocationsFromPaths(
                plan.getTargetManagedClusterId(),
                targetNodeLocationPaths,
                mappingStatus);
        // The paths are rebuilt from the saved entities so they carry the generated IDs and stored
        // status. If two saved locations share a path, toMap throws IllegalStateException.
        return nodeLocations.stream()
                .map(nodeLocation -> new NodeLocationPath(nodeLocation.getId(), nodeLocation.getPath(),
                        nodeLocation.getPermission(), nodeLocation.getMappingStatus()))
                .collect(Collectors.toMap(NodeLocationPath::path, Function.identity()));
    }

    @Override
    protected Map<String, NodeLocationPath> updateExistingTargetLocationsToMapped(Plan plan, Set<NodeLocationPath> nodeLocationPaths) {
        // A null or empty set returns an empty map without calling the location service.
        if (CollectionUtils.isEmpty(nodeLocationPaths)) {
            return Collections.emptyMap();
        }
        // Only the IDs are sent for the update; paths and permissions are read back from the
        // returned entities.
        final Set<Long> nodeLocationIds = nodeLocationPaths.stream()
                .map(NodeLocationPath::locationId).collect(Collectors.toSet());
        List<NodeLocation> nodeLocations = nodeLocationService.updateMappingStatus(nodeLocationIds, mappingStatus);
        return nodeLocations.stream()
                .map(nodeLocation -> new NodeLocationPath(nodeLocation.getId(), nodeLocation.getPath(),
                        nodeLocation.getPermission(), nodeLocation.getMappingStatus()))
                .collect(Collectors.toMap(NodeLocationPath::path, Function.identity()));
    }

    @Override
    public void deleteMappedTargetLocation(final Set<Long> targetLocationIds) {
        nodeLocationService.deleteMappedLocationsByIds(targetLocationIds);
    }

    @Override
    protected void createNewLinks(Map<Long, StructureMapping> sourceMaps, Map<Long, StructureMapping> targetMaps) {
        // Source entries get MAPPED_TO rows, which include rows for their sub-locations. Target
        // entries get MAPPED_FROM rows.
        nodeLocationMapService.saveNewNodeLocationMappings(sourceMaps, targetMaps);
    }

    @Override
    protected void deleteLinks(Map<Long, StructureMapping> sourceMaps, Map<Long, StructureMapping> targetMaps) {
        // The sub-location rows under each source are deleted first, then the direct rows of both
        // maps are deleted by key.
        nodeLocationMapService.deleteNodeLocationMappings(sourceMaps, targetMaps);
    }
}
