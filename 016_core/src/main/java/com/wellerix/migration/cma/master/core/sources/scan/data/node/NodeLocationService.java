/*
 * Manages stored node locations through NodeLocationRepository: it looks them up, creates them
 * from paths, updates their mapping status and deletes them for the base FSLocationService.
 * Callers pass a managed cluster id, which ClusterUtils turns into the cluster id used by the
 * queries. Creating mapped locations requires each parent path to be stored already, saves the
 * whole batch with one flush and records a CREATE change event for each saved location. Creating
 * from raw paths hands the work to a new CreateNodeLocationHandler on every call, which also
 * creates missing parent folders. The bean is registered only when the instance type is not agent.
 */
package com.wellerix.migration.cma.master.core.sources.scan.data.node;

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
 * Handles Node operations with Spring Data.
 */
@Slf4j
@Validated
@Service
@ConditionalOnExpression("#{'${cma.instance.type}' != 'agent'}")
@RequiredArgsConstructor
public class NodeLocationService extends FSLocationService<NodeLocation> {

    private final NodeLocationRepository nodeLocationRepository;
    private final NodeLocationChangeEventService nodeLocationChangeEventService;
    /**
     * Injected through a setter with a lazy proxy rather than through the constructor, which is
     * why this field is not final.
     */
    private NodeLocationMapService nodeLocationMapService;

    @Autowired
    public void setNodeLocationMapService(@Lazy NodeLocationMapService nodeLocationMapService) {
        this.nodeLocationMapService = nodeLocationMapService;
    }

    /**
     * A null or empty set returns an empty result without querying the database.
     */
    public Set<NodeLocationPath> getNodeLocationIdsByPaths(@NotNull @Valid
                                                           ManagedClusterPK managedClusterId, Set<String> paths) {
        if (CollectionUtils.isEmpty(paths)) {
            return Set.of();
        }

        var clusterId = ClusterUtils.getClusterId(managedClusterId);
        return nodeLocationRepository.findNodeLocationIdByClusterIdAndPath(clusterId, paths);
    }

    public List<NodeLocation> createNewMappedNodeLocationsFromPaths(@NotNull @Valid
                                                                    ManagedClusterPK managedClusterId,
                                                                    Set<NodeLocationPath> paths,
                                                                    MappingStatus mappingStatus) {
        // Nothing is saved and no events are recorded for a null or empty input.
        if (CollectionUtils.isEmpty(paths)) {
            return List.of();
        }

        var clusterId = ClusterUtils.getClusterId(managedClusterId);
        List<NodeLocation> newLocations = new ArrayList<>();
        for (var nodeLocationPath : paths) {
            // The parent comes from the path text: for example, /data/raw/x gives /data/raw.
            var parentPath = Path.of(nodeLocationPath.path()).getParent().toString();
            Long parentLocationId = nodeLocationRepository.findIdByClusterIdAndPath(clusterId, parentPath);
            // Only the root may lack a stored row, so /x gets a null parentId. For /a/b with no
            // stored /a, the whole call fails before anything is saved.
            if (parentLocationId == null && !"/".equals(parentPath)) {
                // No parent location found, cannot create the new location
                throw new ValidationException(("Parent path %s does not exist for the new HDFS location %s")
                        .formatted(parentPath, nodeLocationPath.path()));
            }

            // New rows start as NEW, with the given mapping status or MAPPED when it is null.
            // Owner and group from the input record are not copied.
            newLocations.add(NodeLocation.builder()
                    .clusterId(clusterId)
                    .path(nodeLocationPath.path())
                    .parentId(parentLocationId)
                    .permission(nodeLocationPath.permission())
                    .locationStatus(FSLocationStatus.NEW)
                    .mappingStatus(Optional.ofNullable(mappingStatus).orElse(MappingStatus.MAPPED))
                    .build());
        }
        // Events are built after the flush because each one needs a saved location's generated id.
        var savedLocations = nodeLocationRepository.saveAllAndFlush(newLocations);
        var createEvents = savedLocations.stream()
                .map(loc -> buildNodeLocationEvent(FSActionType.CREATE, loc.getId()))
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
     * An empty or null set returns an empty list. Ids that are not found are skipped by
     * findAllById, so the result can be shorter than the input.
     */
    public List<NodeLocation> updateMappingStatus(@NotNull Set<Long> nodeLocationIds,
                                                  @NotNull MappingStatus mappingStatus) {
        if (CollectionUtils.isEmpty(nodeLocationIds)) {
            return List.of();
        }
        List<NodeLocation> nodeLocations = nodeLocationRepository.findAllById(nodeLocationIds);
        nodeLocations.forEach(location -> location.setMappingStatus(mappingStatus));
        return nodeLocationRepository.saveAllAndFlush(nodeLocations);
    }

    @Override
    protected void deleteAllById(Set<Long> idsToRemove) {
        nodeLocationRepository.deleteAllById(idsToRemove);
        nodeLocationRepository.flush();
    }

    @Override
    protected void deleteOrStatusUpdateLocationsInternal(Set<Long> idsToRemove, String scanMode, String principal) {
        if (idsToRemove.isEmpty()) {
            return;
        }

        LOGGER
                .debug("Deleting {} Node locations for scan mode: {}", idsToRemove.size(), scanMode);

        nodeLocationRepository.deleteAllById(idsToRemove);
        nodeLocationRepository.flush();
    }

    @Override
    protected List<NodeLocation> getAllByIdInternal(Collection<Long> mappedNodeLocationIds) {
        return nodeLocationRepository.findAllById(mappedNodeLocationIds);
    }

    public List<NodeLocation> createNodeLocations(ManagedClusterPK managedClusterId, Collection<Path> paths,
            BiFunction<Path, NodeLocationPath, NodeLocation> createNodeLocationFn) {

        // A new handler for each call keeps its parent cache and pending maps from carrying over
        // between calls. The null location status is given to any parent folder it has to create.
        var createLocationHandler = new CreateNodeLocationHandler(nodeLocationRepository,
                ClusterUtils.getClusterId(managedClusterId), null);

        return createLocationHandler.createNodeLocations(paths, createNodeLocationFn);
    }

    /**
     * Delegates to the prefix query, so the given id itself is not in the result.
     */
    public Set<Long> findAllSubIds(Long id) {
        return nodeLocationRepository.findAllSubIds(id);
    }

    /**
     * Returns null when the path is not stored for that cluster.
     */
    public Long getLocationIdByPath(ManagedClusterPK managedClusterId, String path) {
        return nodeLocationRepository.findIdByClusterIdAndPath(ClusterUtils.getClusterId(managedClusterId), path);
    }

    @Override
    public NodeLocationPath getLocationPathIdByPath(Long locationId) {
        return nodeLocationRepository.findNodeLocationPathWithAclBy(locationId);
    }

}
