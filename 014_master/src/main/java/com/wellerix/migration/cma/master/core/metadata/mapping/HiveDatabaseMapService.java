/*
 * Persists and removes rows that link a Hive database id to a mapped entity id within one plan
 * version. On save, each source-side mapping becomes a MAPPED_TO row pointing at its target entity
 * and each target-side mapping becomes a MAPPED_FROM row pointing at its source entity, and both
 * groups go to the repository in one saveAllAndFlush call. Deletion merges the database ids of
 * both maps and removes their rows for a single plan version, while deleteByPlanVersion clears
 * every row of a version. The three public write methods are marked @Transactional.
 */
package com.wellerix.migration.cma.master.core.metadata.mapping;

import com.wellerix.migration.cma.master.commons.domain.metadata.MetadataMapping;
import com.wellerix.migration.cma.master.commons.domain.scan.MappingDirection;
import com.wellerix.migration.cma.master.commons.domain.scan.data.HiveDatabaseMap;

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
 * Service for managing Hive Database mappings
 */
@Slf4j
@Validated
@Service
@RequiredArgsConstructor
public class HiveDatabaseMapService {

    /**
     * Final, so Lombok's generated constructor injects it; every read and write in this class goes
     * through it.
     */
    private final HiveDatabaseMapRepository hiveDatabaseMapRepository;

    /**
     * Saves new database mappings (supports bidirectional)
     *
     * @param sourceDatabaseMetadataMappingMap map of source hive database id to mapping
     * @param targetDatabaseMetadataMappingMap map of target hive database id to mapping
     */
    @Transactional
    public void saveNewHiveDatabaseMappings(Map<Long, MetadataMapping> sourceDatabaseMetadataMappingMap,
                                            Map<Long, MetadataMapping> targetDatabaseMetadataMappingMap) {
        // Only when both maps are null or empty is the repository skipped; if just one is null,
        // the other is still saved because each side falls back to an empty map below.
        if (MapUtils.isEmpty(sourceDatabaseMetadataMappingMap) && MapUtils.isEmpty(targetDatabaseMetadataMappingMap)) {
            return;
        }

        // The stream is lazy, so no entity is built until the collect in the final save. The key
        // is the source database id and the row stores the mapping's target entity id.
        Stream<HiveDatabaseMap> sourceDbMaps = Optional.ofNullable(sourceDatabaseMetadataMappingMap)
                .orElse(Map.of()).entrySet()
                .stream()
                .map(entry -> {
                    // A null mapping value throws NullPointerException here once the stream is
                    // collected.
                    MetadataMapping mapping = entry.getValue();
                    return buildHiveDatabaseMap(entry.getKey(),
                            mapping.getPlanId(),
                            mapping.getPlanVersionNo(),
                            MappingDirection.MAPPED_TO,
                            mapping.getTargetEntityId());
                });

        // Mirrors the source side with the roles swapped: the key is the target database id and
        // the row points back at the source entity, so one mapping present in both maps yields two
        // rows, one per direction.
        Stream<HiveDatabaseMap> targetDbMaps = Optional.ofNullable(targetDatabaseMetadataMappingMap)
                .orElse(Map.of()).entrySet()
                .stream()
                .map(entry -> {
                    MetadataMapping mapping = entry.getValue();
                    return buildHiveDatabaseMap(entry.getKey(),
                            mapping.getPlanId(),
                            mapping.getPlanVersionNo(),
                            MappingDirection.MAPPED_FROM,
                            mapping.getSourceEntityId());
                });

        // Collecting into a Set drops rows that are equal under HiveDatabaseMap's equals; the
        // flush makes the inserts run before the method returns.
        hiveDatabaseMapRepository.saveAllAndFlush(Stream.concat(sourceDbMaps, targetDbMaps).collect(Collectors.toSet()));
    }

    /**
     * Deletes database mappings for both maps
     *
     * @param sourceDatabaseMetadataMappingMap map of source hive database id to mapping
     * @param targetDatabaseMetadataMappingMap map of target hive database id to mapping
     */
    @Transactional
    public void deleteHiveDatabaseMappings(Map<Long, MetadataMapping> sourceDatabaseMetadataMappingMap,
                                           Map<Long, MetadataMapping> targetDatabaseMetadataMappingMap) {
        // Ids from both maps are merged, so an id on both sides is passed once; a null map counts
        // as empty.
        Set<Long> allDbIds = Stream.concat(
                Optional.ofNullable(sourceDatabaseMetadataMappingMap).orElse(Map.of()).keySet().stream(),
                Optional.ofNullable(targetDatabaseMetadataMappingMap).orElse(Map.of()).keySet().stream()
        ).collect(Collectors.toSet());

        if (allDbIds.isEmpty()) {
            return;
        }

        // Plan id and version come from the first mapping found in either map and apply to every
        // id. If mappings from different versions are mixed, only rows of that first version are
        // removed.
        MetadataMapping anyMapping = Stream.concat(
                Optional.ofNullable(sourceDatabaseMetadataMappingMap).orElse(Map.of()).values().stream(),
                Optional.ofNullable(targetDatabaseMetadataMappingMap).orElse(Map.of()).values().stream()
        ).findFirst().orElse(null);

        if (anyMapping == null) {
            return;
        }

        // Returns the count of removed rows, which is only logged.
        int deleted = hiveDatabaseMapRepository.deleteByPlanVersionAndHiveDatabaseIdIn(
                anyMapping.getPlanId(),
                anyMapping.getPlanVersionNo(),
                allDbIds);
        log.trace("Deleted {} Hive database map entries", deleted);
    }

    /**
     * Deletes all database mappings by plan version
     *
     * @param planId        the plan id
     * @param planVersionNo the plan version number
     */
    @Transactional
    public void deleteByPlanVersion(Long planId, Integer planVersionNo) {
        // Removes every database map row of the version, whatever its id or direction.
        int deleted = hiveDatabaseMapRepository.deleteByPlanVersion(planId, planVersionNo);
        log.trace("Deleted {} Hive database mappings for planId={} and planVersionNo={}", 
            deleted, planId, planVersionNo);
    }

    /**
     * Builds a HiveDatabaseMap entity
     */
    public static HiveDatabaseMap buildHiveDatabaseMap(Long hiveDatabaseId,
                                                       Long planId,
                                                       Integer planVersionNo,
                                                       MappingDirection mappingDirection,
                                                       Long mappedEntityId) {
        // Only builds the entity; saving it is left to the caller, as saveNewHiveDatabaseMappings
        // does through saveAllAndFlush.
        return HiveDatabaseMap.builder()
                .hiveDatabaseId(hiveDatabaseId)
                .planId(planId)
                .planVersionNo(planVersionNo)
                .mappingDirection(mappingDirection)
                .mappedEntityId(mappedEntityId)
                .build();
    }
}
