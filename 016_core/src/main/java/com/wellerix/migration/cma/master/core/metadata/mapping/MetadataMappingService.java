/*
 * Creates, lists, copies and deletes the metadata mappings that pair source Hive databases and
 * tables with target ones for a plan version. Each create or delete resolves the plan's latest
 * version first. It then writes MetadataMapping rows through the repository and passes
 * per-database and per-table maps to HiveDatabaseMapService and HiveTableMapService. Placeholder
 * target tables with status NEW are created when a mapped target name has no table yet. They are
 * removed again once no target-table mapping points at them. After create or delete, two SSE
 * events are published: one naming the plan version, one carrying the plan's current
 * missing-mapping count.
 */
package com.wellerix.migration.cma.master.core.metadata.mapping;

import com.wellerix.migration.cma.master.commons.domain.label.LabelVersionPK;
import com.wellerix.migration.cma.master.commons.domain.label.PlanLabelVersion;
import com.wellerix.migration.cma.master.commons.domain.metadata.MetadataMapping;
import com.wellerix.migration.cma.master.commons.domain.metadata.MetadataMappingPK;
import com.wellerix.migration.cma.master.commons.domain.metadata.MetadataMappingRoleType;
import com.wellerix.migration.cma.master.commons.domain.metadata.MetadataMappingView;
import com.wellerix.migration.cma.master.commons.domain.metadata.MetadataMappingViews;
import com.wellerix.migration.cma.master.commons.domain.plans.Plan;
import com.wellerix.migration.cma.master.commons.domain.plans.PlanVersionPK;
import com.wellerix.migration.cma.master.commons.domain.scan.data.HiveDatabase;
import com.wellerix.migration.cma.master.commons.domain.scan.data.HiveTable;
import com.wellerix.migration.cma.master.commons.domain.scan.data.TableStatus;
import com.wellerix.migration.cma.master.commons.exceptions.ValidationException;
import com.wellerix.migration.cma.master.commons.sse.EventType;
import com.wellerix.migration.cma.master.commons.sse.SseEvent;
import com.wellerix.migration.cma.master.core.mapping.StructureMappingService;
import com.wellerix.migration.cma.master.core.mapping.model.MissingMappingsUpdatedEvent;
import com.wellerix.migration.cma.master.core.metadata.mapping.model.DatabaseTableMapping;
import com.wellerix.migration.cma.master.core.metadata.mapping.model.DeleteByTableIdRequest;
import com.wellerix.migration.cma.master.core.metadata.mapping.model.DeleteMetadataMappingRequests;
import com.wellerix.migration.cma.master.core.metadata.mapping.model.MetadataMappingWithLabelVersion;
import com.wellerix.migration.cma.master.core.metadata.mapping.model.NewMetadataMappingRequest;
import com.wellerix.migration.cma.master.core.plans.PlanService;
import com.wellerix.migration.cma.master.core.sources.scan.data.hive.HiveDatabaseService;
import com.wellerix.migration.cma.master.core.sources.scan.data.hive.HiveTableService;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.validation.annotation.Validated;

@Lazy
@Validated
@Service
public class MetadataMappingService {

    private static final Logger LOGGER = LoggerFactory.getLogger(MetadataMappingService.class);

    private final MetadataMappingRepository metadataMappingRepository;
    private final HiveDatabaseMapService hiveDatabaseMapService;
    private final HiveTableMapService hiveTableMapService;
    private final HiveTableService hiveTableService;
    private final HiveDatabaseService hiveDatabaseService;
    private final PlanService planService;
    private final StructureMappingService structureMappingService;
    private final ApplicationEventPublisher applicationEventPublisher;

    public MetadataMappingService(MetadataMappingRepository metadataMappingRepository,
            HiveDatabaseMapService hiveDatabaseMapService, HiveTableMapService hiveTableMapService,
            HiveTableService hiveTableService, HiveDatabaseService hiveDatabaseService, @Lazy PlanService planService,
            @Lazy StructureMappingService structureMappingService, ApplicationEventPublisher applicationEventPublisher) {
        this.metadataMappingRepository = metadataMappingRepository;
        this.hiveDatabaseMapService = hiveDatabaseMapService;
        this.hiveTableMapService = hiveTableMapService;
        this.hiveTableService = hiveTableService;
        this.hiveDatabaseService = hiveDatabaseService;
        this.planService = planService;
        this.structureMappingService = structureMappingService;
        this.applicationEventPublisher = applicationEventPublisher;
    }

    /**
     * An empty planVersionNo falls back to the plan's latest version, e.g. latest version 3 and
     * Optional.empty() reads version 3; planService.getPlan is called in both cases, so the plan
     * is looked up even when a version is given.
     */
    @Transactional(readOnly = true)
    public MetadataMappingViews getMetadataMappingViews(@NotNull Long planId, Optional<Integer> planVersionNo) {
        Plan plan = planService.getPlan(planId);
        List<MetadataMappingView> views = metadataMappingRepository.findMetadataMappingViewsByPlanIdAndVersion(
                planId, planVersionNo.orElse(plan.getLatestVersionNo()));
        return new MetadataMappingViews(views);
    }

    /**
     * Plain pass-through to the repository with no plan lookup, so a missing plan or version just
     * yields whatever the query returns.
     */
    @Transactional(readOnly = true)
    public List<MetadataMapping> getMetadataMappings(Long planId, Integer planVersionNo) {
        return metadataMappingRepository.findAllByPlanIdAndPlanVersionNo(planId, planVersionNo);
    }

    /**
     * Pass-through filtered by the source role type, for example HIVE_TABLE_DATA to get only
     * table-level mappings.
     */
    @Transactional(readOnly = true)
    public List<MetadataMapping> findByPlanAndSourceRoleType(
            Long planId, Integer planVersionNo, MetadataMappingRoleType sourceRoleType) {
        return metadataMappingRepository.findByPlanAndSourceRoleType(planId, planVersionNo, sourceRoleType);
    }

    /**
     * Like findByPlanAndSourceRoleType but narrowed further to the given source entity ids.
     */
    @Transactional(readOnly = true)
    public List<MetadataMapping> findByPlanAndSourceRoleTypeAndSourceEntityIds(
            Long planId, Integer planVersionNo, MetadataMappingRoleType sourceRoleType, Set<Long> sourceEntityIds) {
        return metadataMappingRepository.findByPlanAndSourceRoleTypeAndSourceEntityIds(
                planId, planVersionNo, sourceRoleType, sourceEntityIds);
    }
    
    /**
     * Always writes into the plan's latest version; the request carries no version, so callers
     * cannot target an older one.
     */
    @Transactional
    public MetadataMappingViews createMetadataMappings(
            @NotNull Long planId, @Valid @NotNull NewMetadataMappingRequest request) {
        // Rejects an empty or null list up front so no plan lookup, save or event happens for a
        // no-op request.
        if (CollectionUtils.isEmpty(request.databaseTableMappings())) {
            throw new ValidationException("No database table mappings provided for plan %s".formatted(planId));
        }
        
        // The plan id used for the new rows comes from the loaded Plan, not from the argument, and
        // getPlan runs before any table or database checks.
        Plan plan = planService.getPlan(planId);
        Long currentPlanId = plan.getId();
        Integer planVersionNo = plan.getLatestVersionNo();
        
        List<MetadataMapping> newMappings = new ArrayList<>();
        Map<Long, MetadataMapping> sourceDbMaps = new HashMap<>();
        Map<Long, MetadataMapping> targetDbMaps = new HashMap<>();
        Map<Long, MetadataMapping> sourceTableMaps = new HashMap<>();
        Map<Long, MetadataMapping> targetTableMaps = new HashMap<>();

        for (DatabaseTableMapping dbTableMapping : request.databaseTableMappings()) {
            // Every entry is validated in order and the first missing source table, source
            // database or target database aborts the whole request; because the method is
            // @Transactional, tables already created for earlier entries are rolled back with it.
            HiveTable sourceTable = hiveTableService.findById(dbTableMapping.sourceTableId())
                    .orElseThrow(() -> new ValidationException(
                            "Source table with ID %d does not exist".formatted(dbTableMapping.sourceTableId())));

            // Resolve source database: prefer explicit sourceDatabaseId, fallback to the table's database
            Long sourceDatabaseId = dbTableMapping.sourceDatabaseId() != null
                    ? dbTableMapping.sourceDatabaseId() : sourceTable.getHiveDatabaseId();
            HiveDatabase sourceDatabase = hiveDatabaseService.getById(sourceDatabaseId)
                    .orElseThrow(() -> new ValidationException(
                            "Source database with ID %d does not exist".formatted(sourceDatabaseId)));

            // Target database is provided directly in each mapping
            Long targetDatabaseId = dbTableMapping.targetDatabaseId();
            // Unlike the source side there is no fallback here, so a null target database id is a
            // validation error.
            if (targetDatabaseId == null) {
                throw new ValidationException(
                        "Target database ID must be specified for source table %d".formatted(dbTableMapping.sourceTableId()));
            }
            HiveDatabase targetDatabase = hiveDatabaseService.getById(targetDatabaseId)
                    .orElseThrow(() -> new ValidationException(
                            "Target database with ID %d does not exist".formatted(targetDatabaseId)));

            // Resolve target table by name within the target database, or create a placeholder
            String targetTableName = dbTableMapping.targetTableName() != null
                    ? dbTableMapping.targetTableName()
                    : sourceTable.getTblName();
            // When no target name is given the source table's name is reused, e.g. source table
            // "orders" maps to "orders" in the target database.
            HiveTable targetTable = findOrCreateTargetTable(targetDatabase, targetTableName, sourceTable);

            // Create table mapping
            MetadataMapping tableMapping = MetadataMapping.builder()
                    .planId(currentPlanId)
                    .planVersionNo(planVersionNo)
                    .sourceEntityId(sourceTable.getId())
                    .sourceRoleType(dbTableMapping.sourceTableRoleType())
                    .targetEntityId(targetTable.getId())
                    .targetRoleType(dbTableMapping.targetTableRoleType())
                    .build();
            // One table mapping per request entry, keyed by source and target table ids in the two
            // table maps; a repeated table id replaces the earlier map entry but both mappings
            // stay in newMappings.
            newMappings.add(tableMapping);

            sourceTableMaps.put(sourceTable.getId(), tableMapping);
            targetTableMaps.put(targetTable.getId(), tableMapping);

            // Create database mapping
            MetadataMapping dbMapping = MetadataMapping.builder()
                    .planId(currentPlanId)
                    .planVersionNo(planVersionNo)
                    .sourceEntityId(sourceDatabase.getId())
                    .sourceRoleType(MetadataMappingRoleType.HIVE_DATABASE_DATA)
                    .targetEntityId(targetDatabase.getId())
                    .targetRoleType(MetadataMappingRoleType.HIVE_DATABASE_DATA)
                    .build();
            // Only the first entry per source database adds a database mapping to the save list,
            // e.g. two tables from database 7 into database 9 give two table mappings and one
            // database mapping.
            if (!sourceDbMaps.containsKey(sourceDatabase.getId())) {
                newMappings.add(dbMapping);
            }

            // These puts run for every entry, so each map ends up holding the dbMapping object
            // built in the last entry for that database id.
            sourceDbMaps.put(sourceDatabase.getId(), dbMapping);
            targetDbMaps.put(targetDatabase.getId(), dbMapping);
        }
        
        // Save all new mappings
        metadataMappingRepository.saveAllAndFlush(newMappings);
        // Runs after saveAllAndFlush, so the mapping rows have been written to the database within
        // this transaction before the two map services are called with the collected maps.
        hiveDatabaseMapService.saveNewHiveDatabaseMappings(sourceDbMaps, targetDbMaps);
        hiveTableMapService.saveNewHiveTableMappings(sourceTableMaps, targetTableMaps);
        
        // Publish mapping change event
        applicationEventPublisher.publishEvent(
                SseEvent.builder()
                        .source(this)
                        .eventType(EventType.METADATA_MAPPING_UPDATED)
                        .payload(new PlanVersionPK(currentPlanId, planVersionNo))
                        .build());

        // Publish missing-mappings status change
        publishMissingMappingsUpdated(currentPlanId);

        // Called on this instance, so it bypasses the Spring proxy and runs inside the current
        // write transaction, returning views that include the rows just saved.
        return getMetadataMappingViews(currentPlanId, Optional.of(planVersionNo));
    }

    /**
     * Find an existing HiveTable in the given database by name, or create a placeholder
     * target table if none exists. The placeholder is created with status NEW so it can be
     * cleaned up when the mapping is removed.
     */
    private HiveTable findOrCreateTargetTable(HiveDatabase targetDatabase, String targetTableName, HiveTable sourceTable) {
        // Loads every table of the target database and matches by exact, case-sensitive name; if
        // several share the name, the first in the returned list wins.
        List<HiveTable> existingTables = hiveTableService.findAllByClusterIdAndDatabaseId(
                targetDatabase.getClusterId(), targetDatabase.getId());

        var existingTable = existingTables.stream()
                .filter(t -> targetTableName.equals(t.getTblName()))
                .findFirst();

        // An existing table is reused as is, whatever its status, so it is never treated as a
        // placeholder later.
        if (existingTable.isPresent()) {
            return existingTable.get();
        }

        // Create a placeholder target table so the mapping can reference it
        HiveTable newTargetTable = HiveTable.builder()
                .clusterId(targetDatabase.getClusterId())
                .tblName(targetTableName)
                .hiveDatabaseId(targetDatabase.getId())
                .tableStatus(TableStatus.NEW)
                .tblType(sourceTable.getTblType())
                .tblFormat(sourceTable.getTblFormat())
                .build();

        // The new table takes its cluster and database from the target database and its type and
        // format from the source table; status NEW is what deleteOrphanedTargetTables later uses
        // to decide it may be removed.
        return hiveTableService.saveHiveTable(newTargetTable);
    }

    /**
     * Deletes by source table ids, by target table ids, or both, always in the plan's latest
     * version, and returns the union of the keys removed.
     */
    @Transactional
    public Set<MetadataMappingPK> deleteMetadataMappings(
            @NotNull Long planId, @Valid @NotNull DeleteMetadataMappingRequests request) {
        // With both lists empty it returns early and publishes no events; once past this check,
        // events are published even if no matching rows were found.
        if (CollectionUtils.isEmpty(request.sourceLocationRequests()) && CollectionUtils.isEmpty(request.targetLocationRequests())) {
            LOGGER.info("No metadata mappings to delete for plan {}", planId);
            return Collections.emptySet();
        }

        Plan plan = planService.getPlan(planId);
        Long currentPlanId = plan.getId();
        Integer planVersionNo = plan.getLatestVersionNo();

        // A HashSet, so a mapping matched by both a source and a target request is reported once.
        Set<MetadataMappingPK> deletedIds = new HashSet<>();
        if (CollectionUtils.isNotEmpty(request.sourceLocationRequests())) {
            deletedIds.addAll(deleteBySourceRequests(currentPlanId, planVersionNo, request.sourceLocationRequests()));
        }
        if (CollectionUtils.isNotEmpty(request.targetLocationRequests())) {
            deletedIds.addAll(deleteByTargetRequests(currentPlanId, planVersionNo, request.targetLocationRequests()));
        }

        // Same event pair as on create, so listeners see every change to the latest version's
        // mappings.
        applicationEventPublisher.publishEvent(
                SseEvent.builder()
                        .source(this)
                        .eventType(EventType.METADATA_MAPPING_UPDATED)
                        .payload(new PlanVersionPK(currentPlanId, planVersionNo))
                        .build());

        // Publish missing-mappings status change
        publishMissingMappingsUpdated(currentPlanId);

        return deletedIds;
    }

    /**
     * Copies every mapping of the plan's current latest version into newPlanVersion, and
     * separately deletes current-version mappings whose label version was not selected.
     */
    @Transactional
    public void createNewPlanVersion(Plan plan, Integer newPlanVersion, Set<PlanLabelVersion> selectedPlanLabelVersions) {
        // Selected label versions become (labelId, labelVersionNo) keys so they can be compared
        // with each row's labelVersionId.
        Set<LabelVersionPK> selectedLabelVersionIds = selectedPlanLabelVersions.stream()
                .map(labelVersion -> new LabelVersionPK(
                        labelVersion.getLabelId(),
                        labelVersion.getLabelVersionNo()
                ))
                .collect(Collectors.toSet());
        // Each row pairs a mapping with one assigned label version, so the same mapping can appear
        // in several rows.
        List<MetadataMappingWithLabelVersion> metadataMappingWithLabelVersions =
                metadataMappingRepository.findAllByPlanIdAndPlanVersionNoWithAssignedLabelVersion(plan.getId(), plan.getLatestVersionNo());
        Set<MetadataMapping> metadataMappings = new HashSet<>();
        Set<MetadataMapping> toDeletedMetadataMappings = new HashSet<>();
        
        for (MetadataMappingWithLabelVersion metadataMappingWithLabelVersion : metadataMappingWithLabelVersions) {
            MetadataMapping metadataMapping = metadataMappingWithLabelVersion.metadataMapping();
            metadataMappings.add(MetadataMapping.builder()
                    .planId(metadataMapping.getPlanId())
                    .planVersionNo(newPlanVersion)
                    .sourceEntityId(metadataMapping.getSourceEntityId())
                    .sourceRoleType(metadataMapping.getSourceRoleType())
                    .targetEntityId(metadataMapping.getTargetEntityId())
                    .targetRoleType(metadataMapping.getTargetRoleType())
                    .build());
            
            // A row whose label version is not selected marks its old-version mapping for
            // deletion; a null labelVersionId is never in the set, so such rows are marked too.
            if (!selectedLabelVersionIds.contains(metadataMappingWithLabelVersion.labelVersionId())) {
                toDeletedMetadataMappings.add(metadataMapping);
            }
        }
        
        Set<MetadataMappingPK> deletedMetadataMappingIds = toDeletedMetadataMappings.stream()
                .map(MetadataMapping::getMetadataMappingId)
                .collect(Collectors.toSet());
        // The old-version deletions run first; the copies, which carry newPlanVersion, are saved
        // and flushed afterwards.
        metadataMappingRepository.deleteAllByIdInBatch(deletedMetadataMappingIds);
        
        metadataMappingRepository.saveAllAndFlush(new ArrayList<>(metadataMappings));
    }

    @Transactional
    public void deleteByPlanVersion(Long planId, Integer planVersionNo) {
        // Bulk delete by plan and version; the returned count is only logged, and zero is not
        // treated as an error.
        int deleted = metadataMappingRepository.deleteByPlanVersion(planId, planVersionNo);
        LOGGER.info("Deleted {} metadata mappings for plan {} version {}", deleted, planId, planVersionNo);
    }

    private void publishMissingMappingsUpdated(Long planId) {
        // countMissingMappings is evaluated here, before the event is built, so the payload
        // reflects the mappings as they stand after the preceding save or delete.
        applicationEventPublisher.publishEvent(
                SseEvent.builder()
                        .source(this)
                        .eventType(EventType.MISSING_MAPPINGS_UPDATED)
                        .payload(new MissingMappingsUpdatedEvent(
                                planId,
                                structureMappingService.countMissingMappings(planId)))
                        .build());
    }

    /**
     * Each source request pairs one role type with several table ids, and each pair forms a
     * mapping key directly.
     */
    private Set<MetadataMappingPK> deleteBySourceRequests(
            Long planId, Integer planVersionNo, List<DeleteByTableIdRequest> requests) {
        Set<MetadataMapping> toDelete = requests.stream()
                .flatMap(req -> {
                    // For example a request with role HIVE_TABLE_DATA and ids [5, 6] yields two
                    // keys for this plan version.
                    List<MetadataMappingPK> pks = req.tableIds().stream()
                            .map(tableId -> new MetadataMappingPK(planId, planVersionNo,
                                    req.tableRoleType(), tableId))
                            .toList();
                    // findAllById returns only rows that exist, so unknown ids are dropped
                    // silently and do not fail the delete.
                    return metadataMappingRepository.findAllById(pks).stream();
                })
                .collect(Collectors.toSet());
        return deleteMetadataMappings(planId, planVersionNo, toDelete);
    }

    /**
     * Target deletes cannot build primary keys from the ids, so each request runs a query on
     * target role type and target entity ids instead.
     */
    private Set<MetadataMappingPK> deleteByTargetRequests(
            Long planId, Integer planVersionNo, List<DeleteByTableIdRequest> requests) {
        Set<MetadataMapping> toDelete = requests.stream()
                .flatMap(req -> {
                    // The ids are copied into a Set, which removes duplicates before querying.
                    Set<Long> entityIds = new HashSet<>(req.tableIds());
                    return metadataMappingRepository
                            .findPlanMappingsByTargetRoleTypeAndTargetEntityIds(
                                    planId, planVersionNo, req.tableRoleType(), entityIds).stream();
                })
                .collect(Collectors.toSet());
        return deleteMetadataMappings(planId, planVersionNo, toDelete);
    }

    /**
     * Shared by the source and target paths: it notifies the map services, deletes the rows and
     * then cleans up placeholder tables.
     */
    private Set<MetadataMappingPK> deleteMetadataMappings(
            Long planId, Integer planVersionNo, Set<MetadataMapping> toDelete) {
        // Nothing matched, so the map services, the batch delete and the orphan check are all
        // skipped.
        if (toDelete.isEmpty()) {
            return Collections.emptySet();
        }

        Map<Long, MetadataMapping> sourceDbMaps = new HashMap<>();
        Map<Long, MetadataMapping> targetDbMaps = new HashMap<>();
        Map<Long, MetadataMapping> sourceTableMaps = new HashMap<>();
        Map<Long, MetadataMapping> targetTableMaps = new HashMap<>();

        // Mappings are sorted by source role type; any other role type lands in neither map but is
        // still deleted by id below.
        for (MetadataMapping mapping : toDelete) {
            if (mapping.getSourceRoleType() == MetadataMappingRoleType.HIVE_DATABASE_DATA) {
                sourceDbMaps.put(mapping.getSourceEntityId(), mapping);
                targetDbMaps.put(mapping.getTargetEntityId(), mapping);
            } else if (mapping.getSourceRoleType() == MetadataMappingRoleType.HIVE_TABLE_DATA) {
                sourceTableMaps.put(mapping.getSourceEntityId(), mapping);
                targetTableMaps.put(mapping.getTargetEntityId(), mapping);
            }
        }

        // The map services run before the rows are removed, while the mappings still exist.
        hiveDatabaseMapService.deleteHiveDatabaseMappings(sourceDbMaps, targetDbMaps);
        hiveTableMapService.deleteHiveTableMappings(sourceTableMaps, targetTableMaps);

        // These keys are both deleted and returned to the caller, and they also let the orphan
        // check ignore the rows just removed.
        Set<MetadataMappingPK> deletedIds = toDelete.stream()
                .map(MetadataMapping::getMetadataMappingId)
                .collect(Collectors.toSet());
        metadataMappingRepository.deleteAllByIdInBatch(deletedIds);

        // Clean up orphaned target tables that were auto-created
        deleteOrphanedTargetTables(toDelete, deletedIds);

        return deletedIds;
    }

    /**
     * After mapping deletion, check if any auto-created target tables are now orphaned
     * (no remaining mappings reference them) and delete them.
     */
    private void deleteOrphanedTargetTables(Set<MetadataMapping> deletedMappings, Set<MetadataMappingPK> deletedIds) {
        // Only target-table mappings are considered; database mappings never cause a table to be
        // deleted.
        Set<Long> targetTableIds = deletedMappings.stream()
                .filter(m -> m.getTargetRoleType() == MetadataMappingRoleType.HIVE_TABLE_DATA)
                .map(MetadataMapping::getTargetEntityId)
                .collect(Collectors.toSet());

        if (targetTableIds.isEmpty()) {
            return;
        }

        // Check which target tables still have mappings referencing them
        Set<Long> referencedElsewhere = metadataMappingRepository
                .findByTargetRoleTypeAndTargetEntityIdIn(MetadataMappingRoleType.HIVE_TABLE_DATA, targetTableIds)
                .stream()
                .filter(m -> !deletedIds.contains(m.getMetadataMappingId()))
                .map(MetadataMapping::getTargetEntityId)
                .collect(Collectors.toSet());

        // Orphaned tables: were targets of deleted mappings but no longer referenced
        Set<Long> candidateIds = targetTableIds.stream()
                .filter(id -> !referencedElsewhere.contains(id))
                .collect(Collectors.toSet());

        // For example targets {10, 11} where another mapping still points at 11 leave candidate
        // {10}.
        if (candidateIds.isEmpty()) {
            return;
        }

        // Only delete placeholder tables (status NEW)
        List<Long> tableIdsToDelete = hiveTableService.getHiveTablesByIdList(new ArrayList<>(candidateIds)).stream()
                .filter(t -> t.getTableStatus() == TableStatus.NEW)
                .map(HiveTable::getId)
                .toList();

        // A candidate is deleted only if its status is NEW; an existing table that was mapped to,
        // such as one with another status, is kept even when no mapping references it.
        if (!tableIdsToDelete.isEmpty()) {
            hiveTableService.deleteHiveTablesByIds(tableIdsToDelete);
        }
    }

}
