/*
 * Keeps the Ozone location mapping table in step with structure mappings. On save, each source
 * location gets a MAPPED_TO row pointing at its target, plus a row for every sub-location that
 * records the source as its mapped parent. Each target location gets a MAPPED_FROM row pointing
 * back at its source. Locations scanned later are linked to an existing mapped parent through
 * addChildrenToLocationMap. Deletion removes the descendant rows by mapped parent and then the
 * direct rows by composite key.
 */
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

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.validation.annotation.Validated;

@Validated
@Service
@RequiredArgsConstructor
public class OzoneLocationMapService {

    private static final Logger LOGGER = LoggerFactory.getLogger(OzoneLocationMapService.class);

    /**
     * Persists and queries the mapping rows.
     */
    private final OzoneLocationMapRepository ozoneLocationMapRepository;
    /**
     * Provides the sub-location ids of a source location.
     */
    private final OzoneLocationService ozoneLocationService;

    @Transactional
    public void saveNewOzoneLocationMappings(
            Map<Long, StructureMapping> sourceMaps, Map<Long, StructureMapping> targetMaps) {
        // If both maps are null or empty there is nothing to write, so the method returns before
        // touching the repository.
        if (MapUtils.isEmpty(sourceMaps) && MapUtils.isEmpty(targetMaps)) {
            return;
        }

        // Map keys are source Ozone location ids. Every source yields one MAPPED_TO row carrying
        // the target id, followed by one row per sub-id. Each sub-id row has no mapped location
        // and records the key as its mappedParentId. For example, a source 5 with sub-ids 6 and 7
        // gives three rows.
        final Stream<OzoneLocationMap> sourceOzoneLocationMaps = Optional.ofNullable(sourceMaps)
                .orElse(Collections.emptyMap())
                .entrySet()
                .stream()
                .flatMap(entry -> {
                    Long locationId = entry.getKey();
                    StructureMapping structureMapping = entry.getValue();
                    Long planId = structureMapping.getPlanId();
                    Integer planVersionNo = structureMapping.getPlanVersionNo();

                    return Stream.concat(
                            Stream.of(
                                    buildOzoneLocationMap(locationId, planId, planVersionNo,
                                            MappingDirection.MAPPED_TO, structureMapping.getTargetLocationId())
                            ),
                            ozoneLocationService
                                .findAllSubIds(locationId)
                                .stream()
                                .map((subLocationId ->
                                    OzoneLocationMap.builder()
                                            .ozoneLocationId(subLocationId)
                                            .planId(planId)
                                            .planVersionNo(planVersionNo)
                                            .mappingDirection(MappingDirection.MAPPED_TO)
                                            .mappedParentId(locationId)
                                            .build())));
                });

        // Map keys are target Ozone location ids. Each target yields one MAPPED_FROM row whose
        // mapped location is the mapping's source location id.
        final Stream<OzoneLocationMap> targetOzoneLocationMaps =
                Optional.ofNullable(targetMaps)
                        .orElse(Collections.emptyMap())
                        .entrySet()
                        .stream()
                        .map(entry -> {
                            StructureMapping structureMapping = entry.getValue();
                            return buildOzoneLocationMap(
                                    entry.getKey(),
                                    structureMapping.getPlanId(),
                                    structureMapping.getPlanVersionNo(),
                                    MappingDirection.MAPPED_FROM,
                                    structureMapping.getSourceLocationId());
                        });

        // Both streams are lazy, so the findAllSubIds lookups run only here, while the set is
        // collected inside this transaction. All rows are then saved and flushed in one call.
        ozoneLocationMapRepository.saveAllAndFlush(Stream.concat(sourceOzoneLocationMaps, targetOzoneLocationMaps).collect(Collectors.toSet()));
    }


    /**
     * Rows built here never set a mappedParentId. With MAPPED_TO and a non-null target, they are
     * what isUserDefinedMapping treats as a user-defined mapping.
     */
    public static OzoneLocationMap buildOzoneLocationMap(
            final Long sourceLocationId, final Long planId, final Integer planVersionNo,
            final MappingDirection mappingDirection, final Long targetLocationId
    ) {
        return OzoneLocationMap.builder()
                .ozoneLocationId(sourceLocationId)
                .planId(planId)
                .planVersionNo(planVersionNo)
                .mappingDirection(mappingDirection)
                .mappedLocationId(targetLocationId)
                .build();
    }

    /**
     * Finds the parent's MAPPED_TO rows in the latest plan versions and creates one row per parent
     * row for each scanned location. For example, two parent rows and three scanned locations
     * produce six rows. If the parent has no such rows, nothing is saved.
     */
    public void addChildrenToLocationMap(final Long parentOzoneLocationId, final List<OzoneLocation> scannedProcessed) {
        final List<OzoneLocationMap> parentLocationMaps = ozoneLocationMapRepository.searchByLatestVersionAndMappingDirection(
                List.of(parentOzoneLocationId), MappingDirection.MAPPED_TO);

        if(CollectionUtils.isNotEmpty(parentLocationMaps)) {
            final List<OzoneLocationMap> sourceMaps = parentLocationMaps.stream()
                    .flatMap(mappedParentLocation ->
                            scannedProcessed.stream().map(ozoneLocation ->
                                    buildLocationMapTo(mappedParentLocation,
                                            ozoneLocation))
                    ).toList();

            ozoneLocationMapRepository.saveAllAndFlush(sourceMaps);
        }
    }

    /**
     * The parent row must not be MAPPED_FROM; otherwise the whole batch fails with a
     * ValidationException before anything is saved.
     */
    private static OzoneLocationMap buildLocationMapTo(OzoneLocationMap mappedParentLocations,
            OzoneLocation ozoneLocation) {
        if(mappedParentLocations.getMappingDirection().equals(MappingDirection.MAPPED_FROM)) {
            throw new ValidationException("Mapped parent location direction is wrong.");
        }

        // The child copies the parent's plan and version and has no mapped location of its own.
        return OzoneLocationMap.builder()
                .ozoneLocationId(ozoneLocation.getId())
                .planId(mappedParentLocations.getPlanId())
                .planVersionNo(mappedParentLocations.getPlanVersionNo())
                .mappingDirection(MappingDirection.MAPPED_TO)
                .mappedParentId(isUserDefinedMapping(mappedParentLocations) ?
                        mappedParentLocations.getOzoneLocationId() :
                        mappedParentLocations.getMappedParentId())
                .build();
    }

    /**
     * A row counts as user-defined when it is MAPPED_TO and has an explicit mapped location. Rows
     * derived for sub-locations have that field null.
     */
    private static boolean isUserDefinedMapping(FSLocationMap locationMap) {
        return locationMap.getMappingDirection() == MappingDirection.MAPPED_TO &&
                locationMap.getMappedLocationId() != null;
    }

    @Transactional
    public void deleteOzoneLocationMappings(Map<Long, StructureMapping> sourceMaps,
            Map<Long, StructureMapping> targetMaps) {
        // for each source mapping, remove the Ozone location maps of the same plan id and plan version no
        // whose mappedParentId is the mapping's sourceLocationId
        Optional.ofNullable(sourceMaps).orElse(Collections.emptyMap()).values().forEach(structureMapping -> {
            // Removes the descendant rows whose mappedParentId is the mapping's source location
            // id, limited to that plan version.
            int deleted = ozoneLocationMapRepository.deleteByPlanVersionAndMappedParentId(structureMapping.getPlanId(),
                    structureMapping.getPlanVersionNo(), structureMapping.getSourceLocationId());

            // Checking the level first avoids evaluating the log arguments when trace logging is
            // off.
            if (LOGGER.isTraceEnabled()) {
                LOGGER.trace("Deleted {} OzoneLocationMap entries for mappedParentId: {} in planId: {}, planVersionNo: {}",
                        deleted, structureMapping.getSourceLocationId(), structureMapping.getPlanId(), structureMapping.getPlanVersionNo());
            }
        });

        // The direct rows from both maps are keyed by location id, plan id and plan version.
        // Direction is not part of the key, so one key covers a source row or a target row.
        Set<OzoneLocationMapPK> locationMapIds =
                Stream.concat(Optional.ofNullable(sourceMaps).orElse(Collections.emptyMap()).entrySet().stream(),
                        Optional.ofNullable(targetMaps).orElse(Collections.emptyMap()).entrySet().stream())
                .map(entry -> {
                    StructureMapping structureMapping = entry.getValue();

                    return OzoneLocationMapPK.builder()
                            .ozoneLocationId(entry.getKey())
                            .planId(structureMapping.getPlanId())
                            .planVersionNo(structureMapping.getPlanVersionNo())
                            .build();
                })
                .collect(Collectors.toSet());

        // Flushing right after the deletes pushes them to the database before the transaction
        // continues.
        ozoneLocationMapRepository.deleteAllById(locationMapIds);
        ozoneLocationMapRepository.flush();
    }

    @Transactional
    public void deleteByPlanVersion(Long planId, Integer latestVersionNo) {
        // The delete is a log argument, so it runs whatever the log level. Only the message is
        // suppressed when trace is off.
        LOGGER.trace("Deleted {} OzoneLocationMap entries for planId: {}, planVersionNo: {}",
                ozoneLocationMapRepository.deleteByPlanVersion(planId, latestVersionNo), planId, latestVersionNo);
    }

    /**
     * Returns the source-side (MAPPED_TO) rows of the given locations, from latest plan versions
     * only.
     */
    @Transactional(readOnly = true)
    public List<OzoneLocationMap> searchSourceMapped(final Collection<Long> ozoneLocationId) {
        return ozoneLocationMapRepository.searchByLatestVersionAndMappingDirection(ozoneLocationId,
                MappingDirection.MAPPED_TO);
    }

    /**
     * Returns the target-side (MAPPED_FROM) rows of the given locations, from latest plan versions
     * only.
     */
    @Transactional(readOnly = true)
    public List<OzoneLocationMap> searchTargetMapped(final Collection<Long> ozoneLocationId) {
        return ozoneLocationMapRepository.searchByLatestVersionAndMappingDirection(ozoneLocationId,
                MappingDirection.MAPPED_FROM);
    }

}
