/*
 * Manages HDFS node locations and is only registered when the instance type is not "agent". Public
 * methods turn a managed cluster id into a ClusterPK through ClusterUtils before querying the
 * repository. They look up ids and paths, create mapped locations, and update mapping status in
 * bulk. Creating mapped locations checks that each parent already exists and records a CREATE
 * change event for each saved location. Scanned paths are created together with their missing
 * ancestors through a new CreateNodeLocationHandler on each call. The delete and lookup hooks of
 * FSLocationService are implemented as direct repository calls.
 */
package com.wellerix.migration.cma.master.core.sources.scan.data.node;

import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterPK;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;
import com.wellerix.migration.cma.master.commons.domain.mapping.MappingStatus;
import com.wellerix.migration.cma.master.commons.domain.scan.data.FSLocationStatus;
import com.wellerix.migration.cma.master.commons.domain.scan.data.NodeLocation;
import com.wellerix.migration.cma.master.commons.domain.scan.data.NodeLocationChangeEvent;
import com.wellerix.migration.cma.master.commons.exceptions.ValidationException;
import com.wellerix.migration.cma.master.commons.sources.scan.data.FSActionType;
import com.wellerix.migration.cma.master.commons.utils.ClusterUtils;
import com.wellerix.migration.cma.master.core.mapping.node.NodeLocationMapService;
import com.wellerix.migration.cma.master.core.sources.scan.data.FSLocationService;
import com.wellerix.migration.cma.master.core.sources.scan.data.NodeLocationChangeEventService;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotNull;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnExpression;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;
import org.springframework.validation.annotation.Validated;

/**
 * Provides the functionalities to manage the HDFS locations.
 *
 */
@Slf4j
@RequiredArgsConstructor
@Service
@Validated
@ConditionalOnExpression("#{'${cma.instance.type}' != 'agent'}")
public class NodeLocationService extends FSLocationService<NodeLocation> {

    private final NodeLocationRepository nodeLocationRepository;
    private final NodeLocationChangeEventService nodeLocationChangeEventService;
    /**
     * Not final, so it is left out of the Lombok-generated constructor. It stays null until the
     * setter below is called.
     */
    private NodeLocationMapService nodeLocationMapService;

    @Autowired
    public void setNodeLocationMapService(@Lazy NodeLocationMapService nodeLocationMapService) {
        this.nodeLocationMapService = nodeLocationMapService;
    }

    /**
     * Returns the location IDs for the paths.
     *
     * @param managedClusterId Cluster identifier
     * @param paths            Paths to look up.
     * @return List of node location IDs and path that exists in the database.
     */
    public Set<NodeLocationPath> getNodeLocationIdsByPaths(
            @NotNull @Valid ManagedClusterPK managedClusterId,
            Set<String> paths
    ) {
        // A null or empty set returns an immutable empty set without querying the repository.
        if (CollectionUtils.isEmpty(paths)) {
            return Set.of();
        }

        final ClusterPK clusterId = ClusterUtils.getClusterId(managedClusterId);
        return nodeLocationRepository.findNodeLocationIdByClusterIdAndPath(clusterId, paths);
    }

    /**
     * Create new HDFS locations with a given mapping status. <br>
     *
     * Note, that the mapping status defaults to MAPPED when none is given.
     *
     * @param managedClusterId Cluster identifier.
     * @param paths            HDFS Paths that have to be mapped.
     * @param mappingStatus    Requested mapping status for the HDFS locations.
     * @return List of the created objects in the database.
     */
    public List<NodeLocation> createNewMappedNodeLocationsFromPaths(
            @NotNull @Valid ManagedClusterPK managedClusterId,
            Set<NodeLocationPath> paths,
            MappingStatus mappingStatus
    ) {
        if (CollectionUtils.isEmpty(paths)) {
            return List.of();
        }
        final ClusterPK clusterId = ClusterUtils.getClusterId(managedClusterId);
        final List<NodeLocation> newLocations = new ArrayList<>();
        for (NodeLocationPath nodeLocationPath : paths) {
            // Each path must have a parent. Example: "/data/x" gives "/data", and "/data" gives
            // "/".
            final String parentPath = Path.of(nodeLocationPath.path()).getParent().toString();
            final Long parentLocationId = nodeLocationRepository.findIdByClusterIdAndPath(clusterId, parentPath);
            // A missing parent is only accepted when the parent is the root, which leaves parentId
            // null. Parents must already be stored, because nothing in this batch is saved until
            // after the loop. One invalid path therefore aborts the whole call before anything is
            // written.
            if (parentLocationId == null && !"/".equals(parentPath)) {
                throw new ValidationException(
                        "Parent path %s does not exist for the new HDFS location %s"
                                .formatted(parentPath, nodeLocationPath.path())
                );
            }
            newLocations.add(NodeLocation.builder()
                            .clusterId(clusterId)
                            .path(nodeLocationPath.path())
                            .parentId(parentLocationId)
                            .permission(nodeLocationPath.permission())
                            .locationStatus(FSLocationStatus.NEW)
                            .mappingStatus(Optional.ofNullable(mappingStatus).orElse(MappingStatus.MAPPED))
                            .build()
            );
        }

        // Saving first gives each location its generated id, which the change events below refer
        // to.
        List<NodeLocation> savedLocations = nodeLocationRepository.saveAllAndFlush(newLocations);

        // One CREATE event is built per saved location, in the same order as the saved list.
        List<NodeLocationChangeEvent> createEvents =
                savedLocations.stream().map(loc ->
                                buildNodeLocationEvent(FSActionType.CREATE, loc.getId()))
                        .collect(Collectors.toList());

        nodeLocationChangeEventService.saveAll(createEvents);

        return savedLocations;
    }

    private static NodeLocationChangeEvent buildNodeLocationEvent(FSActionType actionType, Long locationId) {
        return NodeLocationChangeEvent.builder()
                .actionType(actionType)
                .locationId(locationId)
                .build();
    }

    /**
     * Update mapping status for the given HDFS locations.
     *
     * @param nodeLocationIds NodeLocation IDs, that should be updated with the given mapping status
     * @param mappingStatus   Mapping status to set.
     * @return Modified or saved changes
     */
    public List<NodeLocation> updateMappingStatus(
            @NotNull Set<Long> nodeLocationIds,
            @NotNull MappingStatus mappingStatus
    ) {
        // A null or empty id set returns an immutable empty list without touching the repository.
        if (CollectionUtils.isEmpty(nodeLocationIds)) {
            return List.of();
        }
        // Ids that match no row are simply missing from the result, so the returned list can be
        // shorter than the input.
        List<NodeLocation> nodeLocations = nodeLocationRepository.findAllById(nodeLocationIds);

        nodeLocations.forEach(location -> location.setMappingStatus(mappingStatus));

        return nodeLocationRepository.saveAllAndFlush(nodeLocations);
    }

    @Override
    protected void deleteAllById(Set<Long> idsToRemove) {
        nodeLocationRepository.deleteAllById(idsToRemove);
        // Flushing writes the deletes to the database now instead of at the end of the
        // transaction.
        nodeLocationRepository.flush();
    }

    @Override
    protected void deleteOrStatusUpdateLocationsInternal(Set<Long> idsToRemove, String scanMode, String principal) {
        if (idsToRemove.isEmpty()) {
            return;
        }

        log.debug("Deleting {} Node locations for scan mode: {}", idsToRemove.size(), scanMode);
        nodeLocationRepository.deleteAllById(idsToRemove);
        nodeLocationRepository.flush();
    }

    @Override
    protected List<NodeLocation> getAllByIdInternal(Collection<Long> mappedNodeLocationIds) {
        return nodeLocationRepository.findAllById(mappedNodeLocationIds);
    }

    public List<NodeLocation> createNodeLocations(ManagedClusterPK managedClusterId,
                                                  Collection<Path> paths,
                                                  BiFunction<Path, NodeLocationPath, NodeLocation> createNodeLocationFn) {
        // A new handler is created per call, so its parent cache covers only this batch. The
        // location status is null, which leaves the status of any ancestor folders it creates null
        // too.
        CreateNodeLocationHandler createLocationHandler = new CreateNodeLocationHandler(
                nodeLocationRepository,
                ClusterUtils.getClusterId(managedClusterId),
                null
        );
        return createLocationHandler.createNodeLocations(paths, createNodeLocationFn);
    }

    public Set<Long> findAllSubIds(Long id){
        // Delegates the lookup of ids below the given location to the repository.
        return nodeLocationRepository.findAllSubIds(id);
    }

    public Long getLocationIdByPath(ManagedClusterPK managedClusterId, String path) {
        // Returns whatever the repository finds for the resolved cluster id and exact path string.
        return nodeLocationRepository.findIdByClusterIdAndPath(ClusterUtils.getClusterId(managedClusterId), path);
    }

    @Override
    public NodeLocationPath getLocationPathIdByPath(Long locationId) {
        // Looks the location up by its own id rather than by cluster and path.
        return nodeLocationRepository.findNodeLocationPathWithAclBy(locationId);
    }
}
