package com.wellerix.migration.cma.master.core.metadata.mapping;

import com.wellerix.migration.cma.master.commons.domain.metadata.MetadataMapping;
import com.wellerix.migration.cma.master.commons.domain.scan.MappingDirection;
import com.wellerix.migration.cma.master.commons.domain.scan.data.HiveDatabaseMap;

import java.util.Collections;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.RequiredArgsConstructor;

import org.apache.commons.collections4.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.validation.annotation.Validated;

@Validated
@Service
@RequiredArgsConstructor
public class HiveDatabaseMapService {

    private static final Logger LOGGER = LoggerFactory.getLogger(HiveDatabaseMapService.class);

    private final HiveDatabaseMapRepository hiveDatabaseMapRepository;

    /**
     * Persists new bidirectional Hive database mappings based on the given source and target
     * metadata mappings.
     *
     * <p>For each source mapping entry, a row is stored with the entry key as Hive database id,
     * the mapping's targetEntityId as mapped entity id and direction MAPPED_TO. For each target
     * mapping entry, a row is stored with the entry key as Hive database id, the mapping's
     * sourceEntityId as mapped entity id and direction MAPPED_FROM.
     *
     * @param sourceDbMappings mappings where the key is a source Hive database id and the value is a metadata mapping whose targetEntityId is the target db id
     * @param targetDbMappings mappings where the key is a target Hive database id and the value is a metadata mapping whose sourceEntityId is the source db id
     */
    @Transactional
    public void saveNewHiveDatabaseMappings(Map<Long, MetadataMapping> sourceDbMappings, Map<Long, MetadataMapping> targetDbMappings) {
        // When both maps are null or empty, no repository call is made. A single null map is
        // treated as empty below.
        if (MapUtils.isEmpty(sourceDbMappings) && MapUtils.isEmpty(targetDbMappings)) {
            return;
        }
        // Every map value must be non-null, because its plan id and version are read without a
        // check. Nothing is built until the stream is collected.
        Stream<HiveDatabaseMap> sourceHiveDbMaps = Optional.ofNullable(sourceDbMappings).orElse(Collections.emptyMap()).entrySet().stream()
                .map(entry -> {
                    MetadataMapping metadataMapping = entry.getValue();
                    return buildHiveDatabaseMap(entry.getKey(), metadataMapping.getPlanId(),
                            metadataMapping.getPlanVersionNo(), MappingDirection.MAPPED_TO, metadataMapping.getTargetEntityId());
                });

        Stream<HiveDatabaseMap> targetHiveDbMaps = Optional.ofNullable(targetDbMappings).orElse(Collections.emptyMap()).entrySet().stream()
                .map(entry -> {
                    MetadataMapping metadataMapping = entry.getValue();
                    return buildHiveDatabaseMap(entry.getKey(), metadataMapping.getPlanId(),
                            metadataMapping.getPlanVersionNo(), MappingDirection.MAPPED_FROM, metadataMapping.getSourceEntityId());
                });

        // Collecting into a Set means rows that are equal by HiveDatabaseMap equality are saved
        // once. The flush sends the writes now, so constraint errors are raised here rather than
        // at commit.
        hiveDatabaseMapRepository.saveAllAndFlush(Stream.concat(sourceHiveDbMaps, targetHiveDbMaps).collect(Collectors.toSet()));
    }

    /**
     * Deletes the mappings corresponding to the Hive databases contained in either given mapping map,
     * using the plan version of the first mapping found.
     *
     * @param sourceDbMappings source db id to MetadataMapping mappings
     * @param targetDbMappings target db id to MetadataMapping mappings
     */
    @Transactional
    public void deleteHiveDatabaseMappings(Map<Long, MetadataMapping> sourceDbMappings, Map<Long, MetadataMapping> targetDbMappings) {
        // Keys from both maps are merged, so an id present in both maps is deleted only once.
        Set<Long> hiveDatabaseIds = Stream.concat(Optional.ofNullable(sourceDbMappings).orElse(Collections.emptyMap()).keySet().stream(),
                Optional.ofNullable(targetDbMappings).orElse(Collections.emptyMap()).keySet().stream()).collect(Collectors.toSet());
        if (hiveDatabaseIds.isEmpty()) {
            return;
        }

        // Plan id and version come only from the first value, and source values come first. All
        // entries must share one plan version; rows stored under any other version are left in
        // place.
        MetadataMapping representativeMapping = Stream.concat(Optional.ofNullable(sourceDbMappings).orElse(Collections.emptyMap()).values().stream(),
                Optional.ofNullable(targetDbMappings).orElse(Collections.emptyMap()).values().stream()).findFirst().orElse(null);
        if (representativeMapping == null) {
            return;
        }

        // The id set is non-empty here, so the IN clause never receives an empty collection.
        int deleted = hiveDatabaseMapRepository.deleteByPlanVersionAndHiveDatabaseIdIn(representativeMapping.getPlanId(),
                representativeMapping.getPlanVersionNo(), hiveDatabaseIds);
        LOGGER.trace("Deleted {} Hive database map entries", deleted);
    }

    /**
     * Deletes all Hive database mappings for the given plan version.
     *
     * @param planId        the plan id
     * @param planVersionNo the plan version number
     */
    @Transactional
    public void deleteByPlanVersion(Long planId, Integer planVersionNo) {
        // This removes every row of the plan version, not just specific ids. The repository clears
        // the persistence context afterwards, so entities loaded earlier in the transaction become
        // detached.
        int deleted = hiveDatabaseMapRepository.deleteByPlanVersion(planId, planVersionNo);
        LOGGER.trace("Deleted {} Hive database mappings for planId={} and planVersionNo={}", deleted, planId, planVersionNo);
    }

    /**
     * Sets only these five fields. The same hiveDatabaseId can appear once per direction, for
     * example 7 with MAPPED_TO 12 and 7 with MAPPED_FROM 3.
     */
    public static HiveDatabaseMap buildHiveDatabaseMap(Long hiveDatabaseId, Long planId, Integer planVersionNo,
                                                       MappingDirection mappingDirection, Long mappedEntityId) {
        return HiveDatabaseMap.builder()
                .hiveDatabaseId(hiveDatabaseId)
                .planId(planId)
                .planVersionNo(planVersionNo)
                .mappingDirection(mappingDirection)
                .mappedEntityId(mappedEntityId)
                .build();
    }
}
