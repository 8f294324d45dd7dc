package com.wellerix.migration.cma.master.core.mapping.node;

import com.wellerix.migration.cma.master.commons.domain.mapping.StructureMapping;
import com.wellerix.migration.cma.master.commons.domain.scan.MappingDirection;
import com.wellerix.migration.cma.master.commons.domain.scan.data.NodeLocationMap;
import com.wellerix.migration.cma.master.commons.domain.scan.data.NodeLocationMapPK;
import com.wellerix.migration.cma.master.core.sources.scan.data.node.NodeLocationService;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections4.MapUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Maintains NodeLocationMap rows linking node locations within a plan version. A row is keyed by
 * location, plan and plan version, so one location holds at most one row per plan version,
 * whatever its direction.
 */
@Slf4j
@Service
@RequiredArgsConstructor
public class NodeLocationMapService {
    private final NodeLocationMapRepository nodeLocationMapRepository;
    private final NodeLocationService nodeLocationService;

    /**
     * Save new structure mappings between source and target structure
     * @param sourceMaps Mappings with key as Location ID and value as source StructureMapping
     * @param targetMaps Mappings with key as Location ID and value as target StructureMapping
     */
    public void saveNewNodeLocationMappings(Map<Long, StructureMapping> sourceMaps,
                                            Map<Long, StructureMapping> targetMaps) {
        // Both maps null or empty means nothing to save, so the repository is not called. If only
        // one is empty, the other side is still saved.
        if (MapUtils.isEmpty(sourceMaps) && MapUtils.isEmpty(targetMaps)) {
            return;
        }
        // save source node location maps
        Stream<NodeLocationMap> sourceNodeLocationMaps = Optional.ofNullable(sourceMaps).orElse(Collections.emptyMap())
                .entrySet()
                .stream()
                .flatMap(entry -> {
                    StructureMapping structureMapping = entry.getValue();
                    // Plan and version come from the mapping itself, not from the map key, which
                    // is the location ID.
                    Long planId = structureMapping.getPlanId();
                    Integer planVersionNo = structureMapping.getPlanVersionNo();
                    Long locationId = entry.getKey();
                    // The source location gets a MAPPED_TO row pointing at the mapping's target.
                    // Each of its sub-locations gets a MAPPED_TO row whose mapped parent is the
                    // source location instead. For example, source 10 mapped to target 50 with
                    // sub-locations 11 and 12 gives the rows 10→50, 11→10 and 12→10.
                    // deleteNodeLocationMappings removes the sub-location rows by that parent ID.
                    return Stream.concat(Stream.of(buildNodeLocationMap(locationId, planId, planVersionNo,
                                        MappingDirection.MAPPED_TO, structureMapping.getTargetLocationId())),
                            nodeLocationService.findAllSubIds(locationId)
                                .stream()
                                .map(subLocationId -> NodeLocationMap.builder()
                                    .nodeLocationId(subLocationId)
                                    .planId(planId)
                                    .planVersionNo(planVersionNo)
                                    .mappingDirection(MappingDirection.MAPPED_TO)
                                    .mappedParentId(locationId)
                                    .build()));
                });
        // save target node location maps
        Stream<NodeLocationMap> targetNodeLocationMaps = Optional.ofNullable(targetMaps).orElse(Collections.emptyMap())
                .entrySet()
                .stream()
                .map(entry -> {
                    // The target row points back at the source location with MAPPED_FROM.
                    // Sub-locations of a target get no rows.
                    StructureMapping structureMapping = entry.getValue();
                    return buildNodeLocationMap(
                            entry.getKey(),
                            structureMapping.getPlanId(),
                            structureMapping.getPlanVersionNo(),
                            MappingDirection.MAPPED_FROM,
                            structureMapping.getSourceLocationId());
                });
        // save all union of source and target
        nodeLocationMapRepository.saveAllAndFlush(Stream.concat(sourceNodeLocationMaps, targetNodeLocationMaps).collect(Collectors.toSet()));
    }
    /**
     * The first argument is stored as nodeLocationId. Only MAPPED_TO rows have the source location
     * there; for MAPPED_FROM rows callers pass the target location in that position.
     */
    public static NodeLocationMap buildNodeLocationMap(final Long sourceLocationId,
                                                       final Long planId,
                                                       final Integer planVersionNo,
                                                       final MappingDirection mappingDirection,
                                                       final Long targetLocationId) {
        return NodeLocationMap.builder()
                .nodeLocationId(sourceLocationId)
                .planId(planId)
                .planVersionNo(planVersionNo)
                .mappingDirection(mappingDirection)
                .mappedLocationId(targetLocationId)
                .build();
    }

    /**
     * Save list of location maps
     *
     * @param locationMaps location mappings to save
     */
    @Transactional
    public void saveLocationMaps(List<NodeLocationMap> locationMaps) {
        // Flushes at once, so the inserts reach the database before the transaction goes on.
        nodeLocationMapRepository.saveAllAndFlush(locationMaps);
    }

    /**
     * Delete location mappings
     *
     * @param sourceMaps Mappings with key as Location ID and value as source StructureMapping
     * @param targetMaps Mappings with key as Location ID and value as target StructureMapping
     */
    public void deleteNodeLocationMappings(Map<Long, StructureMapping> sourceMaps,
                                           Map<Long, StructureMapping> targetMaps) {
        // delete sub-mapped source locations
        Optional.ofNullable(sourceMaps).orElse(Collections.emptyMap()).values()
                .forEach(structureMapping -> {
                    // Removes the sub-location rows written at save time, found through their
                    // mapped parent, the source location ID.
                    int deleted = nodeLocationMapRepository.deleteByPlanVersionAndMappedParentId(
                            structureMapping.getPlanId(),
                            structureMapping.getPlanVersionNo(),
                            structureMapping.getSourceLocationId());
                    if (log.isTraceEnabled()) {
                        log.trace("Deleted {} NodeLocationMap entries for mappedParentId: {} in planId: {}, planVersionNo: {}",
                                deleted, structureMapping.getSourceLocationId(), structureMapping.getPlanId(), structureMapping.getPlanVersionNo());
                    }
                });
        // delete source and target node location maps
        Set<NodeLocationMapPK> locationMapIds = Stream.concat(
                        Optional.ofNullable(sourceMaps).orElse(Collections.emptyMap()).entrySet().stream(),
                        Optional.ofNullable(targetMaps).orElse(Collections.emptyMap()).entrySet().stream())
                .map(entry -> {
                    // The key holds no direction, so this removes the location's single row for
                    // that plan version, whether it was MAPPED_TO or MAPPED_FROM.
                    StructureMapping structureMapping = entry.getValue();
                    return NodeLocationMapPK.builder()
                            .nodeLocationId(entry.getKey())
                            .planId(structureMapping.getPlanId())
                            .planVersionNo(structureMapping.getPlanVersionNo())
                            .build();
                }).collect(Collectors.toSet());
        nodeLocationMapRepository.deleteAllById(locationMapIds);
        // Pushes the queued removals to the database now, so later queries in the same transaction
        // no longer see these rows.
        nodeLocationMapRepository.flush();
    }

    /**
     * Deletes all node location mappings for a given plan version.
     *
     * @param planId          the ID of the plan whose node location mappings are to be deleted
     * @param latestVersionNo the version number of the plan whose node location mappings are to be deleted
     */
    public void deleteByPlanVersion(Long planId, Integer latestVersionNo) {
        // A bulk JPQL delete that clears the persistence context afterwards, so entities loaded
        // earlier become detached.
        int deleted = nodeLocationMapRepository.deleteByPlanVersion(planId, latestVersionNo);
        log.trace("Deleted {} node location mappings for planId {} and planVersionNo {}", deleted, planId, latestVersionNo);
    }

    /**
     * Retrieves source locations for Node Data mappings
     *
     * @param nodeLocationId source node location ID
     * @return List of source locations that are directly mapped to the target
     */
    public List<NodeLocationMap> searchSourceMapped(Collection<Long> nodeLocationId) {
        // Pass source location IDs. Only latest plan versions are searched.
        return nodeLocationMapRepository.searchByLatestVersionAndMappingDirection(nodeLocationId, MappingDirection.MAPPED_TO);
    }

    /**
     * Retrieves target locations for Node Data mappings
     *
     * @param nodeLocationId target node location ID
     * @return List of target locations that are mapped from a source
     */
    public List<NodeLocationMap> searchTargetMapped(Collection<Long> nodeLocationId) {
        // Pass target location IDs. Only latest plan versions are searched.
        return nodeLocationMapRepository.searchByLatestVersionAndMappingDirection(nodeLocationId, MappingDirection.MAPPED_FROM);
    }
}
