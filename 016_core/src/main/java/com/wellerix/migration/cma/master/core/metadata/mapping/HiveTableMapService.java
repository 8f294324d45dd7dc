package com.wellerix.migration.cma.master.core.metadata.mapping;

import com.wellerix.migration.cma.master.commons.domain.metadata.MetadataMapping;
import com.wellerix.migration.cma.master.commons.domain.scan.MappingDirection;
import com.wellerix.migration.cma.master.commons.domain.scan.data.HiveTableMap;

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
public class HiveTableMapService {

    private static final Logger LOGGER = LoggerFactory.getLogger(HiveTableMapService.class);

    private final HiveTableMapRepository hiveTableMapRepository;

    /**
     * Persists new bidirectional Hive table mappings based on the given source and target
     * metadata mappings.
     *
     * <p>For each source mapping entry, a row is stored with the entry key as Hive table id,
     * the mapping's targetEntityId as mapped entity id and direction MAPPED_TO. For each target
     * mapping entry, a row is stored with the entry key as Hive table id, the mapping's
     * sourceEntityId as mapped entity id and direction MAPPED_FROM.
     *
     * @param sourceTblMappings mappings where the key is a source Hive table id and the value is a metadata mapping whose targetEntityId is the target table id
     * @param targetTblMappings mappings where the key is a target Hive table id and the value is a metadata mapping whose sourceEntityId is the source table id
     */
    @Transactional
    public void saveNewHiveTableMappings(Map<Long, MetadataMapping> sourceTblMappings, Map<Long, MetadataMapping> targetTblMappings) {
        // When both maps are null or empty, no repository call is made. A single null map is
        // treated as empty below.
        if (MapUtils.isEmpty(sourceTblMappings) && MapUtils.isEmpty(targetTblMappings)) {
            return;
        }
        // Every map value must be non-null, because its plan id and version are read without a
        // check. Nothing is built until the stream is collected.
        Stream<HiveTableMap> sourceHiveTableMaps = Optional.ofNullable(sourceTblMappings).orElse(Collections.emptyMap()).entrySet().stream()
                .map(entry -> {
                    MetadataMapping metadataMapping = entry.getValue();
                    return buildHiveTableMap(entry.getKey(), metadataMapping.getPlanId(),
                            metadataMapping.getPlanVersionNo(), MappingDirection.MAPPED_TO, metadataMapping.getTargetEntityId());
                });

        Stream<HiveTableMap> targetHiveTableMaps = Optional.ofNullable(targetTblMappings).orElse(Collections.emptyMap()).entrySet().stream()
                .map(entry -> {
                    MetadataMapping metadataMapping = entry.getValue();
                    return buildHiveTableMap(entry.getKey(), metadataMapping.getPlanId(),
                            metadataMapping.getPlanVersionNo(), MappingDirection.MAPPED_FROM, metadataMapping.getSourceEntityId());
                });

        // Collecting into a Set means rows that are equal by HiveTableMap equality are saved once.
        // The flush sends the writes now, so constraint errors are raised here rather than at
        // commit.
        hiveTableMapRepository.saveAllAndFlush(Stream.concat(sourceHiveTableMaps, targetHiveTableMaps).collect(Collectors.toSet()));
    }

    /**
     * Deletes the mappings corresponding to the Hive tables contained in either given mapping map,
     * using the plan version of the first mapping found.
     *
     * @param sourceTblMappings source table id to MetadataMapping mappings
     * @param targetTblMappings target table id to MetadataMapping mappings
     */
    @Transactional
    public void deleteHiveTableMappings(Map<Long, MetadataMapping> sourceTblMappings, Map<Long, MetadataMapping> targetTblMappings) {
        // Keys from both maps are merged, so a table id present in both maps is deleted only once.
        Set<Long> hiveTableIds = Stream.concat(Optional.ofNullable(sourceTblMappings).orElse(Collections.emptyMap()).keySet().stream(),
                Optional.ofNullable(targetTblMappings).orElse(Collections.emptyMap()).keySet().stream()).collect(Collectors.toSet());
        if (hiveTableIds.isEmpty()) {
            return;
        }

        // Plan id and version come only from the first value, and source values come first. All
        // entries must share one plan version; rows stored under any other version stay.
        MetadataMapping representativeMapping = Stream.concat(Optional.ofNullable(sourceTblMappings).orElse(Collections.emptyMap()).values().stream(),
                Optional.ofNullable(targetTblMappings).orElse(Collections.emptyMap()).values().stream()).findFirst().orElse(null);
        if (representativeMapping == null) {
            return;
        }

        // The id set is non-empty here, so the IN clause never receives an empty collection.
        int deleted = hiveTableMapRepository.deleteByPlanVersionAndHiveTableIdIn(representativeMapping.getPlanId(),
                representativeMapping.getPlanVersionNo(), hiveTableIds);
        LOGGER.trace("Deleted {} Hive table map entries", deleted);
    }

    /**
     * Deletes all Hive table mappings for the given plan version.
     *
     * @param planId        the plan id
     * @param planVersionNo the plan version number
     */
    @Transactional
    public void deleteByPlanVersion(Long planId, Integer planVersionNo) {
        // This removes every table row of the plan version. The repository clears the persistence
        // context afterwards, so entities loaded earlier become detached.
        int deleted = hiveTableMapRepository.deleteByPlanVersion(planId, planVersionNo);
        LOGGER.trace("Deleted {} Hive table mappings for planId={} and planVersionNo={}", deleted, planId, planVersionNo);
    }

    /**
     * Sets only these five fields. The same hiveTableId can appear once per direction, for example
     * 5 with MAPPED_TO 9 and 5 with MAPPED_FROM 2.
     */
    public static HiveTableMap buildHiveTableMap(Long hiveTableId, Long planId, Integer planVersionNo,
                                                 MappingDirection mappingDirection, Long mappedEntityId) {
        return HiveTableMap.builder()
                .hiveTableId(hiveTableId)
                .planId(planId)
                .planVersionNo(planVersionNo)
                .mappingDirection(mappingDirection)
                .mappedEntityId(mappedEntityId)
                .build();
    }
}
