package com.wellerix.migration.cma.master.core.mapping.ozone;

import com.wellerix.migration.cma.master.commons.domain.mapping.StructureMapping;
import com.wellerix.migration.cma.master.commons.domain.scan.MappingDirection;
import com.wellerix.migration.cma.master.commons.domain.scan.data.FSLocationMap;
import com.wellerix.migration.cma.master.commons.domain.scan.data.OzoneLocation;
import com.wellerix.migration.cma.master.commons.domain.scan.data.OzoneLocationMap;
import com.wellerix.migration.cma.master.commons.domain.scan.data.OzoneLocationMapPK;
import com.wellerix.migration.cma.master.commons.exceptions.ValidationException;
import com.wellerix.migration.cma.master.core.sources.scan.data.ozone.location.OzoneLocationService;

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

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.validation.annotation.Validated;

/**
 * Service class for mapping Ozone locations.
 * <p>
 * This service provides methods to manage Ozone location mappings linked
 * to configuration plans, allowing for saving, deleting, and querying of mappings,
 * including subdirectories.
 * </p>
 */
@Validated
@RequiredArgsConstructor
@Service
@Slf4j
public class OzoneLocationMapService {

    private final OzoneLocationMapRepository ozoneLocationMapRepository;
    private final OzoneLocationService ozoneLocationService;

    /**
     * Saves new Ozone location mappings for both the MAPPED_TO and MAPPED_FROM directions.
     * This method creates mappings for the provided source and target Ozone locations,
     * including the subdirectories of the source locations.
     * 
     * @param sourceMaps Map of source Ozone location IDs to their structure mappings
     * @param targetMaps Map of target Ozone location IDs to their structure mappings
     */
    @Transactional
    public void saveNewOzoneLocationMappings(Map<Long, StructureMapping> sourceMaps, Map<Long, StructureMapping> targetMaps) {
        // Both maps are allowed to be null. MapUtils treats null as empty, so when there is
        // nothing on either side no repository call is made.
        if (MapUtils.isEmpty(sourceMaps) && MapUtils.isEmpty(targetMaps)) {
            return;
        }
        // Streams are lazy, so findAllSubIds runs only when the set is collected at the save
        // below. Each source location gets a MAPPED_TO row to its target. Each sub location gets a
        // MAPPED_TO row whose mapped parent is that source id. Example: source 5 mapped to
        // target 9 with sub 6 gives rows 5→9 and 6 with mapped parent 5.
        Stream<OzoneLocationMap> sourceOzoneLocationMaps = Optional.ofNullable(sourceMaps)
                .orElse(Collections.emptyMap()).entrySet().stream()
                .flatMap(entry -> {
                    Long locationId = entry.getKey();
                    StructureMapping structureMapping = entry.getValue();
                    Long planId = structureMapping.getPlanId();
                    Integer planVersionNo = structureMapping.getPlanVersionNo();
                    return Stream.concat(
                            Stream.of(buildOzoneLocationMap(locationId, planId, planVersionNo, MappingDirection.MAPPED_TO, structureMapping.getTargetLocationId())),
                            ozoneLocationService.findAllSubIds(locationId).stream()
                                    .map(subLocationId -> OzoneLocationMap.builder()
                                            .ozoneLocationId(subLocationId)
                                            .planId(planId)
                                            .planVersionNo(planVersionNo)
                                            .mappingDirection(MappingDirection.MAPPED_TO)
                                            .mappedParentId(locationId)
                                            .build())
                    );
                });
        Stream<OzoneLocationMap> targetOzoneLocationMaps = Optional.ofNullable(targetMaps)
                .orElse(Collections.emptyMap()).entrySet().stream()
                .map(entry -> {
                    StructureMapping structureMapping = entry.getValue();
                    return buildOzoneLocationMap(entry.getKey(), structureMapping.getPlanId(), structureMapping.getPlanVersionNo(), MappingDirection.MAPPED_FROM, structureMapping.getSourceLocationId());
                });
        // Rows equal under OzoneLocationMap's equals are saved once. Inserts are flushed inside
        // this method's transaction.
        ozoneLocationMapRepository.saveAllAndFlush(Stream.concat(sourceOzoneLocationMaps, targetOzoneLocationMaps).collect(Collectors.toSet()));
    }

    /**
     * Builds an OzoneLocationMap entity with the provided parameters.
     * 
     * @param sourceLocationId The source Ozone location ID
     * @param planId The configuration plan ID
     * @param planVersionNo The plan version number
     * @param mappingDirection The direction of the mapping (MAPPED_TO or MAPPED_FROM)
     * @param targetLocationId The target location ID for the mapping
     * @return OzoneLocationMap entity with the specified parameters
     */
    public static OzoneLocationMap buildOzoneLocationMap(Long sourceLocationId, Long planId, Integer planVersionNo, MappingDirection mappingDirection, Long targetLocationId) {
        return OzoneLocationMap.builder()
                .ozoneLocationId(sourceLocationId)
                .planId(planId)
                .planVersionNo(planVersionNo)
                .mappingDirection(mappingDirection)
                .mappedLocationId(targetLocationId)
                .build();
    }

    /**
     * Adds child locations to an existing parent location mapping.
     * 
     * @param parentOzoneLocationId Parent Ozone location id
     * @param scannedProcessed List of child Ozone locations to be added to the parent mapping
     */
    public void addChildrenToLocationMap(Long parentOzoneLocationId, List<OzoneLocation> scannedProcessed) {
        // Only the parent's latest-version MAPPED_TO rows are read. A parent without such a row
        // makes this a no-op, and its children stay unmapped.
        List<OzoneLocationMap> parentLocationMaps = ozoneLocationMapRepository.searchByLatestVersionAndMappingDirection(List.of(parentOzoneLocationId),
                MappingDirection.MAPPED_TO);
        if (CollectionUtils.isNotEmpty(parentLocationMaps)) {
            // One row is built for every pair of parent row and child. Two plan rows for the
            // parent and three children give six rows. A child already present under the same key
            // and plan version is handed to saveAllAndFlush again.
            List<OzoneLocationMap> sourceMaps = parentLocationMaps.stream()
                    .flatMap(mappedParentLocation ->
                            scannedProcessed.stream().map(ozoneLocation -> buildLocationMapTo(mappedParentLocation, ozoneLocation)))
                    .toList();
            ozoneLocationMapRepository.saveAllAndFlush(sourceMaps);
        }
    }

    /**
     * The query above asks only for MAPPED_TO rows, so the exception fires only if a MAPPED_FROM
     * row reaches this point.
     */
    private static OzoneLocationMap buildLocationMapTo(OzoneLocationMap mappedParentLocations, OzoneLocation ozoneLocation) {
        if (mappedParentLocations.getMappingDirection().equals(MappingDirection.MAPPED_FROM)) {
            throw new ValidationException("Mapped parent location direction is wrong.");
        }
        // Child rows set mappedParentId and leave mappedLocationId unset. When the parent is a
        // user-defined mapping, the parent itself becomes the mapped parent. Otherwise the child
        // inherits the parent's own mapped parent, so every descendant points at the nearest
        // user-defined ancestor. Example: A is mapped by the user, so child B gets A and B's child
        // C also gets A.
        return OzoneLocationMap.builder()
                .ozoneLocationId(ozoneLocation.getId())
                .planId(mappedParentLocations.getPlanId())
                .planVersionNo(mappedParentLocations.getPlanVersionNo())
                .mappingDirection(MappingDirection.MAPPED_TO)
                .mappedParentId(isUserDefinedMapping(mappedParentLocations) ? mappedParentLocations.getOzoneLocationId() : mappedParentLocations.getMappedParentId())
                .build();
    }

    // A user-defined mapping points directly to a target location rather than inheriting from a parent
    private static boolean isUserDefinedMapping(FSLocationMap locationMap) {
        // Inherited child rows are built without mappedLocationId, so only a MAPPED_TO row with a
        // mapped location counts here.
        return locationMap.getMappingDirection() == MappingDirection.MAPPED_TO && locationMap.getMappedLocationId() != null;
    }

    /**
     * Deletes Ozone location mappings based on the provided source and target maps.
     * Removes all mappings associated with the given structure mappings.
     * 
     * @param sourceMaps Map of source Ozone location IDs to their structure mappings to be deleted
     * @param targetMaps Map of target Ozone location IDs to their structure mappings to be deleted
     */
    @Transactional
    public void deleteOzoneLocationMappings(Map<Long, StructureMapping> sourceMaps, Map<Long, StructureMapping> targetMaps) {
        // This first pass removes the rows whose mappedParentId is the StructureMapping's source
        // location, per plan version. Rows keyed by the map entries are removed after it.
        Optional.ofNullable(sourceMaps).orElse(Collections.emptyMap()).values().forEach(structureMapping -> {
            int deleted = ozoneLocationMapRepository.deleteByPlanVersionAndMappedParentId(
                    structureMapping.getPlanId(),
                    structureMapping.getPlanVersionNo(),
                    structureMapping.getSourceLocationId());
            if (log.isTraceEnabled()) {
                log.trace("Deleted {} OzoneLocationMap entries for mappedParentId: {} in planId: {}, planVersionNo: {}",
                        deleted,
                        structureMapping.getSourceLocationId(),
                        structureMapping.getPlanId(),
                        structureMapping.getPlanVersionNo());
            }
        });
        // The key is Ozone location, plan and plan version only, with no direction. Any row for
        // that location in that plan version is deleted. A location present in both maps yields
        // one key if the key type's equals matches them.
        Set<OzoneLocationMapPK> locationMapIds = Stream.concat(
                        Optional.ofNullable(sourceMaps).orElse(Collections.emptyMap()).entrySet().stream(),
                        Optional.ofNullable(targetMaps).orElse(Collections.emptyMap()).entrySet().stream()
                ).map(entry -> {
                    StructureMapping structureMapping = entry.getValue();
                    return OzoneLocationMapPK.builder()
                            .ozoneLocationId(entry.getKey())
                            .planId(structureMapping.getPlanId())
                            .planVersionNo(structureMapping.getPlanVersionNo())
                            .build();
                })
                .collect(Collectors.toSet());
        ozoneLocationMapRepository.deleteAllById(locationMapIds);
        // The flush makes the deletes reach the database before the transaction goes on.
        ozoneLocationMapRepository.flush();
    }


    /**
     * Deletes Ozone location mappings for the given planId and planVersionNo.
     * @param planId The ID of the plan.
     * @param latestVersionNo The version number of the plan.
     */
    @Transactional
    public void deleteByPlanVersion(Long planId, Integer latestVersionNo) {
        int deleted = ozoneLocationMapRepository.deleteByPlanVersion(planId, latestVersionNo);
        log.trace("Deleted {} OzoneLocationMap entries for planId: {}, planVersionNo: {}", deleted, planId, latestVersionNo);
    }

    /**
     * Searches for source mapped Ozone locations by their IDs and mapping direction.
     * 
     * @param ozoneLocationId Collection of Ozone location IDs to search for
     * @return List of OzoneLocationMap entries that match the search criteria with MAPPED_TO direction
     */
    @Transactional(readOnly = true)
    public List<OzoneLocationMap> searchSourceMapped(Collection<Long> ozoneLocationId) {
        // MAPPED_TO rows are the source side of a mapping.
        return ozoneLocationMapRepository.searchByLatestVersionAndMappingDirection(ozoneLocationId, MappingDirection.MAPPED_TO);
    }

    /**
     * Searches for target mapped Ozone locations by their IDs and mapping direction.
     * 
     * @param ozoneLocationId Collection of Ozone location IDs to search for
     * @return List of OzoneLocationMap entries that match the search criteria with MAPPED_FROM direction
     */
    @Transactional(readOnly = true)
    public List<OzoneLocationMap> searchTargetMapped(Collection<Long> ozoneLocationId) {
        // MAPPED_FROM rows are the target side of a mapping.
        return ozoneLocationMapRepository.searchByLatestVersionAndMappingDirection(ozoneLocationId, MappingDirection.MAPPED_FROM);
    }

}
