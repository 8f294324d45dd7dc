/*
 * Writes and deletes rows linking a Hive table id to a mapped entity id for a plan version. Saving
 * turns source-side mappings into MAPPED_TO rows that hold the target entity id and target-side
 * mappings into MAPPED_FROM rows that hold the source entity id, then stores both sets in one
 * saveAllAndFlush call. Removal gathers table ids from both maps and deletes their rows for one
 * plan version, and deleteByPlanVersion drops a whole version. It follows the same steps as the
 * database-level service, applied to tables.
 */
package com.wellerix.migration.cma.master.core.metadata.mapping;

import com.wellerix.migration.cma.master.commons.domain.metadata.MetadataMapping;
import com.wellerix.migration.cma.master.commons.domain.scan.MappingDirection;
import com.wellerix.migration.cma.master.commons.domain.scan.data.HiveTableMap;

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
import org.springframework.validation.annotation.Validated;

/**
 * Service for managing Hive Table mappings
 */
@Slf4j
@Validated
@Service
@RequiredArgsConstructor
public class HiveTableMapService {

    /**
     * Injected through the Lombok constructor because it is final; the only persistence
     * dependency.
     */
    private final HiveTableMapRepository hiveTableMapRepository;

    /**
     * Saves new table mappings (supports bidirectional)
     *
     * @param sourceTableMetadataMappingMap map of source hive table id to mapping
     * @param targetTableMetadataMappingMap map of target hive table id to mapping
     */
    @Transactional
    public void saveNewHiveTableMappings(Map<Long, MetadataMapping> sourceTableMetadataMappingMap,
                                         Map<Long, MetadataMapping> targetTableMetadataMappingMap) {
        // Both maps null or empty means nothing to store. One null map is enough to continue,
        // since it is replaced by an empty map below.
        if (MapUtils.isEmpty(sourceTableMetadataMappingMap) && MapUtils.isEmpty(targetTableMetadataMappingMap)) {
            return;
        }

        // Lazy until the collect at the save call. For a source table id the stored entity is the
        // mapping's target, tagged MAPPED_TO.
        Stream<HiveTableMap> sourceTableMaps = Optional.ofNullable(sourceTableMetadataMappingMap)
                .orElse(Map.of())
                .entrySet()
                .stream()
                .map(entry -> {
                    // A null value in the map fails here with NullPointerException when the stream
                    // runs.
                    MetadataMapping mapping = entry.getValue();
                    return buildHiveTableMap(entry.getKey(),
                            mapping.getPlanId(),
                            mapping.getPlanVersionNo(),
                            MappingDirection.MAPPED_TO,
                            mapping.getTargetEntityId());
                });

        // Reverse side: the key is a target table id and the row records the source entity with
        // MAPPED_FROM. A mapping given in both maps therefore produces one row per direction.
        Stream<HiveTableMap> targetTableMaps = Optional.ofNullable(targetTableMetadataMappingMap)
                .orElse(Map.of())
                .entrySet()
                .stream()
                .map(entry -> {
                    MetadataMapping mapping = entry.getValue();
                    return buildHiveTableMap(entry.getKey(),
                            mapping.getPlanId(),
                            mapping.getPlanVersionNo(),
                            MappingDirection.MAPPED_FROM,
                            mapping.getSourceEntityId());
                });

        // The Set removes entities equal under HiveTableMap's equals; the flush runs the inserts
        // before returning.
        hiveTableMapRepository.saveAllAndFlush(Stream.concat(sourceTableMaps, targetTableMaps)
                .collect(Collectors.toSet()));
    }

    /**
     * Deletes table mappings for both maps
     *
     * @param sourceTableMetadataMappingMap map of source hive table id to mapping
     * @param targetTableMetadataMappingMap map of target hive table id to mapping
     */
    @Transactional
    public void deleteHiveTableMappings(Map<Long, MetadataMapping> sourceTableMetadataMappingMap,
                                        Map<Long, MetadataMapping> targetTableMetadataMappingMap) {
        // Union of both maps' keys, so a table id found on both sides is deleted once; null maps
        // add nothing.
        Set<Long> allTableIds = Stream.concat(
                Optional.ofNullable(sourceTableMetadataMappingMap).orElse(Map.of()).keySet().stream(),
                Optional.ofNullable(targetTableMetadataMappingMap).orElse(Map.of()).keySet().stream()
        ).collect(Collectors.toSet());

        // With no ids there is no query to run.
        if (allTableIds.isEmpty()) {
            return;
        }

        // The first mapping in either map supplies the plan id and version for all ids. Rows of
        // other versions stay even if their mappings were passed in.
        MetadataMapping anyMapping = Stream.concat(
                Optional.ofNullable(sourceTableMetadataMappingMap).orElse(Map.of()).values().stream(),
                Optional.ofNullable(targetTableMetadataMappingMap).orElse(Map.of()).values().stream()
        ).findFirst().orElse(null);

        if (anyMapping == null) {
            return;
        }

        // The returned row count is used only for the trace log.
        int deleted = hiveTableMapRepository.deleteByPlanVersionAndHiveTableIdIn(
                anyMapping.getPlanId(),
                anyMapping.getPlanVersionNo(),
                allTableIds);
        log.trace("Deleted {} Hive table map entries", deleted);
    }

    /**
     * Deletes all table mappings by plan version
     *
     * @param planId        the plan id
     * @param planVersionNo the plan version number
     */
    @Transactional
    public void deleteByPlanVersion(Long planId, Integer planVersionNo) {
        // Clears all table map rows of the version without filtering by table id or direction.
        int deleted = hiveTableMapRepository.deleteByPlanVersion(planId, planVersionNo);
        log.trace("Deleted {} Hive table mappings for planId={} and planVersionNo={}", 
            deleted, planId, planVersionNo);
    }

    /**
     * Builds a HiveTableMap entity
     */
    public static HiveTableMap buildHiveTableMap(Long hiveTableId,
                                                 Long planId,
                                                 Integer planVersionNo,
                                                 MappingDirection mappingDirection,
                                                 Long mappedEntityId) {
        // Builds an unsaved entity; persistence happens in the caller, for example
        // saveNewHiveTableMappings.
        return HiveTableMap.builder()
                .hiveTableId(hiveTableId)
                .planId(planId)
                .planVersionNo(planVersionNo)
                .mappingDirection(mappingDirection)
                .mappedEntityId(mappedEntityId)
                .build();
    }
}
