/*
 * Writes and removes HDFS location mapping rows for a plan version. Saving a source mapping
 * records the chosen location as MAPPED_TO its target and each of its sub-locations as MAPPED_TO
 * with the chosen location as mapped parent, while each target mapping records MAPPED_FROM its
 * source. When new locations are found under a mapped parent, addChildrenToLocationMap extends
 * that parent's mapping to them. Deletion first removes the inherited child rows by mapped parent
 * and then the directly mapped rows by key, and the two searches read rows by direction through
 * the repository's latest-version query.
 */
package com.wellerix.migration.cma.master.core.mapping.hdfs;

import com.wellerix.migration.cma.master.commons.domain.mapping.StructureMapping;
import com.wellerix.migration.cma.master.commons.domain.scan.MappingDirection;
import com.wellerix.migration.cma.master.commons.domain.scan.data.FSLocationMap;
import com.wellerix.migration.cma.master.commons.domain.scan.data.HdfsLocation;
import com.wellerix.migration.cma.master.commons.domain.scan.data.HdfsLocationMap;
import com.wellerix.migration.cma.master.commons.domain.scan.data.HdfsLocationMapPK;
import com.wellerix.migration.cma.master.commons.exceptions.ValidationException;
import com.wellerix.migration.cma.master.core.sources.scan.data.hdfs.HdfsLocationService;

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

@Service
@Validated
@RequiredArgsConstructor
@Slf4j
public class HdfsLocationMapService {

    private final HdfsLocationMapRepository hdfsLocationMapRepository;
    private final HdfsLocationService hdfsLocationService;

    /**
     * Both maps are keyed by HDFS location id; either may be null and is treated as empty.
     */
    @Transactional
    public void saveNewHdfsLocationMappings(Map<Long, StructureMapping> sourceMaps,
                                            Map<Long, StructureMapping> targetMaps) {
        // With nothing on either side the method returns without any repository call.
        if (MapUtils.isEmpty(sourceMaps) && MapUtils.isEmpty(targetMaps)) {
            return;
        }

        // This stream is lazy, so findAllSubIds runs for each source entry only when the streams
        // are collected at the save below.
        Stream<HdfsLocationMap> sourceHdfsLocationMaps =
                Optional.ofNullable(sourceMaps).orElse(Collections.emptyMap())
                        .entrySet().stream()
                        .flatMap(entry -> {
                            Long locationId = entry.getKey();
                            StructureMapping structureMapping = entry.getValue();
                            // Plan id and version come from each mapping rather than from an
                            // argument, so one call can write rows for different plan versions.
                            Long planId = structureMapping.getPlanId();
                            Integer planVersionNo = structureMapping.getPlanVersionNo();
                            // Example: source 10 mapped to target 20, with sub ids 11 and 12,
                            // yields (10 MAPPED_TO 20), and 11 and 12 MAPPED_TO with mapped parent 10.
                            return Stream.concat(
                                    // parent
                                    Stream.of(buildHdfsLocationMap(locationId, planId, planVersionNo, MappingDirection.MAPPED_TO, structureMapping.getTargetLocationId())),
                                    // children
                                    hdfsLocationService.findAllSubIds(locationId).stream()
                                            .map(subLocationId -> HdfsLocationMap.builder()
                                                    .hdfsLocationId(subLocationId)
                                                    .planId(planId)
                                                    .planVersionNo(planVersionNo)
                                                    .mappingDirection(MappingDirection.MAPPED_TO)
                                                    .mappedParentId(locationId)
                                                    .build()));
                        });

        // For target entries the key is the target location, and the row points back to the
        // mapping's source location id.
        Stream<HdfsLocationMap> targetHdfsLocationMaps =
                Optional.ofNullable(targetMaps).orElse(Collections.emptyMap())
                        .entrySet().stream()
                        .map(entry -> {
                            StructureMapping structureMapping = entry.getValue();
                            return buildHdfsLocationMap(entry.getKey(), structureMapping.getPlanId(), structureMapping.getPlanVersionNo(),
                                    MappingDirection.MAPPED_FROM, structureMapping.getSourceLocationId());
                        });

        // Collecting into a Set saves rows that compare equal only once; the flush sends the
        // inserts to the database before the transaction ends.
        hdfsLocationMapRepository.saveAllAndFlush(
                Stream.concat(sourceHdfsLocationMaps, targetHdfsLocationMaps).collect(Collectors.toSet()));
    }

    /**
     * Used for directly mapped rows: it sets mappedLocationId and leaves mappedParentId unset, the
     * reverse of the inherited child rows.
     */
    public static HdfsLocationMap buildHdfsLocationMap(Long sourceLocationId, Long planId, Integer planVersionNo, MappingDirection mappingDirection,
                                                 Long targetLocationId) {
        return HdfsLocationMap.builder()
                .hdfsLocationId(sourceLocationId)
                .planId(planId)
                .planVersionNo(planVersionNo)
                .mappingDirection(mappingDirection)
                .mappedLocationId(targetLocationId)
                .build();
    }

    /**
     * Nothing is saved when the parent has no MAPPED_TO rows; otherwise each parent row is crossed
     * with each scanned location, e.g. two parent rows from different plans and three scanned
     * locations give six rows.
     */
    @Transactional
    public void addChildrenToLocationMap(Long parentHdfsLocationId, List<HdfsLocation> scannedProcessed) {
        List<HdfsLocationMap> parentLocationMaps = hdfsLocationMapRepository.searchByLatestVersionAndMappingDirection(List.of(parentHdfsLocationId), MappingDirection.MAPPED_TO);

        if (CollectionUtils.isNotEmpty(parentLocationMaps)) {
            List<HdfsLocationMap> sourceMaps = parentLocationMaps.stream().flatMap(mappedParentLocation ->
                    // create new entries for all children and underlying paths
                    scannedProcessed.stream()
                            .map(hdfsLocation -> buildLocationMapTo(mappedParentLocation, hdfsLocation))
            ).toList();
            hdfsLocationMapRepository.saveAllAndFlush(sourceMaps);
        }
    }

    /**
     * Children stay attached to the user-mapped ancestor: if the parent row was mapped directly
     * the child points to it, otherwise it reuses the parent's own mappedParentId. Example: user
     * maps 10, child 11 inherits parent 10, and a newly found 15 under 11 also gets parent 10.
     */
    private static HdfsLocationMap buildLocationMapTo(HdfsLocationMap mappedParentLocations, HdfsLocation hdfsLocation) {
        if (mappedParentLocations.getMappingDirection().equals(MappingDirection.MAPPED_FROM)) {
            // not valid direction
            throw new ValidationException("Mapped parent location direction is wrong.");
        }

        return HdfsLocationMap.builder()
                .hdfsLocationId(hdfsLocation.getId())
                .planId(mappedParentLocations.getPlanId())
                .planVersionNo(mappedParentLocations.getPlanVersionNo())
                .mappingDirection(MappingDirection.MAPPED_TO)
                .mappedParentId(isUserDefinedMapping(mappedParentLocations) ? mappedParentLocations.getHdfsLocationId() :
                        // inherit parent if it was inherited
                        mappedParentLocations.getMappedParentId())
                .build();
    }

    /**
     * Inherited child rows are built without a mapped location id, so this check separates them
     * from rows the user mapped directly.
     */
    private static boolean isUserDefinedMapping(FSLocationMap locationMap) {
        return locationMap.getMappingDirection() == MappingDirection.MAPPED_TO &&
                locationMap.getMappedLocationId() != null;
    }

    /**
     * The order matters: inherited children are removed by mapped parent first, then the directly
     * mapped rows, so no child row is left pointing at a deleted parent.
     */
    @Transactional
    public void deleteHdfsLocationMappings(Map<Long, StructureMapping> sourceMaps,
                                           Map<Long, StructureMapping> targetMaps) {
        Optional.ofNullable(sourceMaps).orElse(Collections.emptyMap()).values()
                .forEach(structureMapping -> {
                    // The mapped parent here is the mapping's source location id, not the map key.
                    int deleted = hdfsLocationMapRepository.deleteByPlanVersionAndMappedParentId(
                            structureMapping.getPlanId(),
                            structureMapping.getPlanVersionNo(),
                            structureMapping.getSourceLocationId());
                    // The count is reported only at trace level, and the guard skips the call
                    // entirely when trace is off.
                    if (log.isTraceEnabled()) {
                        log.trace("Deleted {} HDFS location mappings for planId={}, planVersionNo={} and " +
                                        "mappedParentId={}",
                                deleted, structureMapping.getPlanId(), structureMapping.getPlanVersionNo(),
                                structureMapping.getSourceLocationId());
                    }
                });

        // The same location under the same plan version appears in both maps as one key, so the
        // Set removes the duplicate before deletion.
        Set<HdfsLocationMapPK> locationMapIds = Stream.concat(
                Optional.ofNullable(sourceMaps).orElse(Collections.emptyMap()).entrySet().stream(),
                Optional.ofNullable(targetMaps).orElse(Collections.emptyMap()).entrySet().stream()
        ).map((Map.Entry<Long, StructureMapping> entry) ->
                // distinct should only consider the HDFS location ID and mapped plan for the deletion
                HdfsLocationMapPK.builder()
                        .hdfsLocationId(entry.getKey())
                        .planId(entry.getValue().getPlanId())
                        .planVersionNo(entry.getValue().getPlanVersionNo())
                        .build()
        ).collect(Collectors.toSet());

        hdfsLocationMapRepository.deleteAllById(locationMapIds);
        // The flush sends the delete statements now, so later work in the same transaction sees
        // the rows gone.
        hdfsLocationMapRepository.flush();
    }

    @Transactional
    public void deleteByPlanVersion(Long planId, Integer latestVersionNo) {
        // The number of removed rows is only logged and is not returned to the caller.
        int deleted = hdfsLocationMapRepository.deleteByPlanVersion(planId, latestVersionNo);
        log.trace("Deleted {} HDFS location mappings for planId={} and planVersionNo={}",
                deleted, planId, latestVersionNo);
    }

    @Transactional(readOnly = true)
    public List<HdfsLocationMap> searchSourceMapped(
            Collection<Long> hdfsLocationId) {
        // MAPPED_TO rows describe locations on the source side of a mapping.
        return hdfsLocationMapRepository.searchByLatestVersionAndMappingDirection(hdfsLocationId, MappingDirection.MAPPED_TO);
    }

    @Transactional(readOnly = true)
    public List<HdfsLocationMap> searchTargetMapped(
            Collection<Long> hdfsLocationId) {
        // MAPPED_FROM rows describe locations on the target side, which point back to their
        // source.
        return hdfsLocationMapRepository.searchByLatestVersionAndMappingDirection(hdfsLocationId, MappingDirection.MAPPED_FROM);
    }
}
