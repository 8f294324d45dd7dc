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
 * Service class for mapping node locations.
 * <p>
 * This service provides methods to manage node location mappings linked
 * to configuration plans, allowing for saving, deleting, and querying of mappings.
 * </p>
 */
@RequiredArgsConstructor
@Service
@Slf4j
public class NodeLocationMapService {

    private final NodeLocationMapRepository nodeLocationMapRepository;
    private final NodeLocationService nodeLocationService;

    /**
     * Saves new node location mappings based on the provided source and target location maps.
     * Source locations and all their sub locations are stored as {@link MappingDirection#MAPPED_TO} entries,
     * target locations as {@link MappingDirection#MAPPED_FROM} entries.
     *
     * @param sourceMaps A map of source node location IDs to their corresponding {@link StructureMapping}.
     * @param targetMaps A map of target node location IDs to their corresponding {@link StructureMapping}.
     */
    public void saveNewNodeLocationMappings(Map<Long, StructureMapping> sourceMaps, Map<Long, StructureMapping> targetMaps) {
        // Both maps are allowed to be null. MapUtils treats null as empty, so when there is
        // nothing on either side no repository call is made.
        if (MapUtils.isEmpty(sourceMaps) && MapUtils.isEmpty(targetMaps)) {
            return;
        }
        // Streams are lazy, so findAllSubIds runs only when the set is collected at the save
        // below. Each source location yields one MAPPED_TO row pointing at its target location.
        // Each of its sub locations yields a MAPPED_TO row pointing back at that source location,
        // not at the target. Example: source 10 mapped to target 20, with sub ids 11 and 12, gives
        // rows 10→20, 11→10 and 12→10.
        Stream<NodeLocationMap> sourceNodeLocationMaps = Optional.ofNullable(sourceMaps)
                .orElse(Collections.emptyMap()).entrySet().stream()
                .flatMap(entry -> {
                    StructureMapping structureMapping = entry.getValue();
                    Long planId = structureMapping.getPlanId();
                    Integer planVersionNo = structureMapping.getPlanVersionNo();
                    Long locationId = entry.getKey();
                    return Stream.concat(
                            Stream.of(buildNodeLocationMap(locationId, planId, planVersionNo, MappingDirection.MAPPED_TO, structureMapping.getTargetLocationId())),
                            nodeLocationService.findAllSubIds(locationId).stream()
                                    .map(subLocationId -> buildNodeLocationMap(subLocationId, planId, planVersionNo, MappingDirection.MAPPED_TO, locationId))
                    );
                });
        // Target rows have no sub locations. Each target points back at the StructureMapping's
        // source location, not at the map key.
        Stream<NodeLocationMap> targetNodeLocationMaps = Optional.ofNullable(targetMaps)
                .orElse(Collections.emptyMap()).entrySet().stream()
                .map(entry -> {
                    StructureMapping structureMapping = entry.getValue();
                    return buildNodeLocationMap(entry.getKey(), structureMapping.getPlanId(), structureMapping.getPlanVersionNo(), MappingDirection.MAPPED_FROM, structureMapping.getSourceLocationId());
                });
        // Collecting into a set means rows equal under NodeLocationMap's equals are saved once.
        // The flush pushes the inserts to the database before returning.
        nodeLocationMapRepository.saveAllAndFlush(Stream.concat(sourceNodeLocationMaps, targetNodeLocationMaps).collect(Collectors.toSet()));
    }

    /**
     * Builds a {@link NodeLocationMap} object with the provided details.
     *
     * @param sourceLocationId   The ID of the source location.
     * @param planId             The ID of the configuration plan.
     * @param planVersionNo      The version number of the configuration plan.
     * @param mappingDirection   The direction of the mapping (e.g., MAPPED_TO, MAPPED_FROM).
     * @param targetLocationId   The ID of the target location or parent location for the mapping.
     * @return A new instance of {@link NodeLocationMap} with the provided details.
     */
    public static NodeLocationMap buildNodeLocationMap(Long sourceLocationId, Long planId, Integer planVersionNo, MappingDirection mappingDirection, Long targetLocationId) {
        // The sourceLocationId parameter becomes nodeLocationId and targetLocationId becomes
        // mappedLocationId. For sub location rows, the latter holds the parent source id.
        return NodeLocationMap.builder()
                .nodeLocationId(sourceLocationId)
                .planId(planId)
                .planVersionNo(planVersionNo)
                .mappingDirection(mappingDirection)
                .mappedLocationId(targetLocationId)
                .build();
    }

    /**
     * Saves a list of node location mappings.
     * @param locationMaps The list of location mappings to be saved.
     */
    @Transactional
    public void saveLocationMaps(List<NodeLocationMap> locationMaps) {
        this.nodeLocationMapRepository.saveAllAndFlush(locationMaps);
    }

    /**
     * Deletes node location mappings based on the provided source and target location maps.
     * @param sourceMaps A map of source node location IDs to their corresponding {@link StructureMapping}.
     * @param targetMaps A map of target node location IDs to their corresponding {@link StructureMapping}.
     */
    public void deleteNodeLocationMappings(Map<Long, StructureMapping> sourceMaps, Map<Long, StructureMapping> targetMaps) {
        // This first pass removes the rows that hang off each source location through
        // mappedParentId, scoped to one plan version. The keyed rows are removed afterwards. The
        // lookup uses the StructureMapping's source location id, not the map key.
        Optional.ofNullable(sourceMaps).orElse(Collections.emptyMap()).values().forEach(structureMapping -> {
            int deleted = nodeLocationMapRepository.deleteByPlanVersionAndMappedParentId(
                    structureMapping.getPlanId(),
                    structureMapping.getPlanVersionNo(),
                    structureMapping.getSourceLocationId()
            );
            if (log.isTraceEnabled()) {
                log.trace("Deleted {} NodeLocationMap entries for mappedParentId: {} in planId: {}, planVersionNo: {}",
                        deleted,
                        structureMapping.getSourceLocationId(),
                        structureMapping.getPlanId(),
                        structureMapping.getPlanVersionNo());
            }
        });
        // The key is location, plan and plan version only, with no direction. A key therefore
        // removes whichever row that location has in that plan version. A location present in both
        // maps collapses to one key if the key type's equals matches them.
        Set<NodeLocationMapPK> locationMapIds = Stream.concat(
                Optional.ofNullable(sourceMaps).orElse(Collections.emptyMap()).entrySet().stream(),
                Optional.ofNullable(targetMaps).orElse(Collections.emptyMap()).entrySet().stream()
        ).map(entry -> {
                    StructureMapping structureMapping = entry.getValue();
                    return NodeLocationMapPK.builder()
                            .nodeLocationId(entry.getKey())
                            .planId(structureMapping.getPlanId())
                            .planVersionNo(structureMapping.getPlanVersionNo())
                            .build();
                })
                .collect(Collectors.toSet());
        nodeLocationMapRepository.deleteAllById(locationMapIds);
        // The flush makes the deletes reach the database now rather than at the end of the
        // persistence context.
        nodeLocationMapRepository.flush();
    }

    /**
     * Deletes node location mappings for the given planId and planVersionNo.
     * @param planId The ID of the plan.
     * @param latestVersionNo The version number of the plan.
     */
    public void deleteByPlanVersion(Long planId, Integer latestVersionNo) {
        int deleted = nodeLocationMapRepository.deleteByPlanVersion(planId, latestVersionNo);
        log.trace("Deleted {} node location mappings for planId {} and planVersionNo {}", deleted, planId, latestVersionNo);
    }

    /**
     * Searches for source mapped node locations by their IDs and the latest version.
     *
     * @param nodeLocationId A collection of node location IDs to search for source mappings.
     * @return A list of {@link NodeLocationMap} objects matching the search criteria.
     */
    public List<NodeLocationMap> searchSourceMapped(Collection<Long> nodeLocationId) {
        // MAPPED_TO rows are the source side of a mapping.
        return nodeLocationMapRepository.searchByLatestVersionAndMappingDirection(nodeLocationId, MappingDirection.MAPPED_TO);
    }

    /**
     * Searches for target mapped node locations by their IDs and the latest version.
     *
     * @param nodeLocationId A collection of node location IDs to search for target mappings.
     * @return A list of {@link NodeLocationMap} objects matching the search criteria.
     */
    public List<NodeLocationMap> searchTargetMapped(Collection<Long> nodeLocationId) {
        // MAPPED_FROM rows are the target side of a mapping.
        return nodeLocationMapRepository.searchByLatestVersionAndMappingDirection(nodeLocationId, MappingDirection.MAPPED_FROM);
    }

}
