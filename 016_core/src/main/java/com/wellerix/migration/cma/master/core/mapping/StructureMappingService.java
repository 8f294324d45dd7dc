package com.wellerix.migration.cma.master.core.mapping;

import static com.wellerix.migration.cma.master.commons.domain.metadata.MetadataMappingRoleType.HIVE_DATABASE_DATA;
import static com.wellerix.migration.cma.master.commons.domain.metadata.MetadataMappingRoleType.HIVE_TABLE_DATA;

import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterPK;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;
import com.wellerix.migration.cma.master.commons.domain.label.LabelVersionPK;
import com.wellerix.migration.cma.master.commons.domain.label.PlanLabelVersion;
import com.wellerix.migration.cma.master.commons.domain.mapping.MappingStatus;
import com.wellerix.migration.cma.master.commons.domain.mapping.StructureMapping;
import com.wellerix.migration.cma.master.commons.domain.mapping.StructureMappingPK;
import com.wellerix.migration.cma.master.commons.domain.mapping.StructureMappingRoleType;
import com.wellerix.migration.cma.master.commons.domain.metadata.MetadataMapping;
import com.wellerix.migration.cma.master.commons.domain.plans.Plan;
import com.wellerix.migration.cma.master.commons.domain.plans.PlanVersionPK;
import com.wellerix.migration.cma.master.commons.domain.scan.data.HdfsLocation;
import com.wellerix.migration.cma.master.commons.domain.scan.data.HiveDatabase;
import com.wellerix.migration.cma.master.commons.domain.scan.data.HiveTable;
import com.wellerix.migration.cma.master.commons.domain.scan.data.VolumeNamespace;
import com.wellerix.migration.cma.master.commons.domain.scan.workload.HiveSQLFile;
import com.wellerix.migration.cma.master.commons.domain.scan.workload.HiveSQLFilePK;
import com.wellerix.migration.cma.master.commons.exceptions.ValidationException;
import com.wellerix.migration.cma.master.commons.mapping.StructureMappingProvider;
import com.wellerix.migration.cma.master.commons.mapping.StructureMappingViews;
import com.wellerix.migration.cma.master.commons.sources.scan.data.hdfs.HdfsLocationWithHiveTables;
import com.wellerix.migration.cma.master.commons.sse.EventType;
import com.wellerix.migration.cma.master.commons.sse.SseEvent;
import com.wellerix.migration.cma.master.commons.utils.ClusterUtils;
import com.wellerix.migration.cma.master.core.clusters.ClusterProviderService;
import com.wellerix.migration.cma.master.core.configurations.UpdateWorkloadConfiguration;
import com.wellerix.migration.cma.master.core.labels.assignments.model.LabelAssignmentRequest;
import com.wellerix.migration.cma.master.core.labels.plans.assignments.PlanLabelAssignmentService;
import com.wellerix.migration.cma.master.core.mapping.hdfs.HdfsLocationMapService;
import com.wellerix.migration.cma.master.core.mapping.hdfs.HdfsStructureMappingProcessor;
import com.wellerix.migration.cma.master.core.mapping.model.AddStructureMappingResult;
import com.wellerix.migration.cma.master.core.mapping.model.CreateStructureMappingRequests;
import com.wellerix.migration.cma.master.core.mapping.model.DeleteByLocationIdRequest;
import com.wellerix.migration.cma.master.core.mapping.model.DeleteStructureMappingRequests;
import com.wellerix.migration.cma.master.core.mapping.model.DeleteStructureMappingResult;
import com.wellerix.migration.cma.master.core.mapping.model.MissingMappingsUpdatedEvent;
import com.wellerix.migration.cma.master.core.mapping.model.MissingStructureMappingResponse;
import com.wellerix.migration.cma.master.core.mapping.model.NewHiveSqlStructureMappingRequest;
import com.wellerix.migration.cma.master.core.mapping.model.NewSparkStructureMappingRequest;
import com.wellerix.migration.cma.master.core.mapping.model.NewStructureMappingRequest;
import com.wellerix.migration.cma.master.core.mapping.model.NewStructureMappingRequestDto;
import com.wellerix.migration.cma.master.core.mapping.model.StructureMappingWithLabelVersion;
import com.wellerix.migration.cma.master.core.mapping.node.NodeLocationMapService;
import com.wellerix.migration.cma.master.core.mapping.node.NodeStructureMappingProcessor;
import com.wellerix.migration.cma.master.core.mapping.ozone.OzoneLocationMapService;
import com.wellerix.migration.cma.master.core.mapping.ozone.OzoneStructureMappingProcessor;
import com.wellerix.migration.cma.master.core.metadata.mapping.MetadataMappingService;
import com.wellerix.migration.cma.master.core.metadata.mapping.model.DatabaseTableMapping;
import com.wellerix.migration.cma.master.core.metadata.mapping.model.NewMetadataMappingRequest;
import com.wellerix.migration.cma.master.core.plans.PlanService;
import com.wellerix.migration.cma.master.core.sources.scan.data.BaseLocationPath;
import com.wellerix.migration.cma.master.core.sources.scan.data.BaseLocationService;
import com.wellerix.migration.cma.master.core.sources.scan.data.DataLocationPath;
import com.wellerix.migration.cma.master.core.sources.scan.data.FSLocationPath;
import com.wellerix.migration.cma.master.core.sources.scan.data.cde.CdeDataService;
import com.wellerix.migration.cma.master.core.sources.scan.data.github.GitHubFileService;
import com.wellerix.migration.cma.master.core.sources.scan.data.hdfs.HdfsLocationService;
import com.wellerix.migration.cma.master.core.sources.scan.data.hive.HiveDatabaseService;
import com.wellerix.migration.cma.master.core.sources.scan.data.hive.HiveTableService;
import com.wellerix.migration.cma.master.core.sources.scan.data.node.NodeLocationService;
import com.wellerix.migration.cma.master.core.sources.scan.data.ozone.bucketnamespace.BucketNamespaceService;
import com.wellerix.migration.cma.master.core.sources.scan.data.ozone.location.OzoneLocationService;
import com.wellerix.migration.cma.master.core.sources.scan.data.ozone.volumenamespace.VolumeNamespaceService;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotNull;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.validation.annotation.Validated;

/**
 * Service for managing structure mappings between source and target migration items.
 */
@Slf4j
@Lazy
@Validated
@Service
@RequiredArgsConstructor
public class StructureMappingService implements StructureMappingProvider {

  private final StructureMappingRepository structureMappingRepository;

  private final HdfsLocationService hdfsLocationService;

  private final HdfsLocationMapService hdfsLocationMapService;

  private final BucketNamespaceService bucketNamespaceService;

  private final OzoneLocationService ozoneLocationService;

  private final OzoneLocationMapService ozoneLocationMapService;

  private final VolumeNamespaceService volumeNamespaceService;

  private final NodeLocationService nodeLocationService;

  private final NodeLocationMapService nodeLocationMapService;

  private final CdeDataService cdeDataService;

  private final GitHubFileService gitHubFileService;

  private final BaseLocationService baseLocationService;

  private final PlanService planService;

  private final PlanLabelAssignmentService planLabelAssignmentService;

  private final ApplicationEventPublisher applicationEventPublisher;

  private final ClusterProviderService clusterProviderService;

  private final HiveDatabaseService hiveDatabaseService;

  private final HiveTableService hiveTableService;

  private final MetadataMappingService metadataMappingService;


  private final NewStructureMappingRequestHandler newStructureMappingRequestHandler;

  /**
   * Retrieves structure mappings by migrated source role type and source location.
   *
   * @param planId                migration planId
   * @param migrationItemRoleType migrated source role type
   * @return map of source location IDs to their structure mappings
   */
  @Override
  public Map<Long, List<StructureMapping>> getStructureMappingsBySourceRoleType(Long planId,
      StructureMappingRoleType migrationItemRoleType) {
    return getStructureMappingsBySourceRoleType(planId, Optional.empty(), migrationItemRoleType);
  }

  /**
   * Retrieves structure mappings by migrated source role type and source location.
   *
   * @param planId                migration planId
   * @param planVersionNo         migration plan version
   * @param migrationItemRoleType migrated source role type
   * @return map of source location IDs to their structure mappings
   */
  public Map<Long, List<StructureMapping>> getStructureMappingsBySourceRoleType(Long planId,
      Optional<Integer> planVersionNo, StructureMappingRoleType migrationItemRoleType) {
    // orElseGet loads the plan only when no version is given. groupingBy rejects a null source
    // location id.
    return structureMappingRepository
        .findAllByPlanIdAndPlanVersionNoAndSourceRoleType(planId,
            planVersionNo.orElseGet(() -> planService.getPlan(planId).getLatestVersionNo()),
            migrationItemRoleType).stream()
        .collect(Collectors.groupingBy(StructureMapping::getSourceLocationId));
  }

  /**
   * Retrieves structure mappings by migrated target role type.
   *
   * @param planId                migration planId
   * @param migrationItemRoleType migrated target role type
   * @return map of target location IDs to their structure mappings
   */
  public Map<Long, List<StructureMapping>> getStructureMappingsByTargetRoleType(Long planId,
      StructureMappingRoleType migrationItemRoleType) {
    return getStructureMappingsByTargetRoleType(planId, Optional.empty(), migrationItemRoleType);
  }

  /**
   * Retrieves structure mappings by migrated target role type.
   *
   * @param planId                migration planId
   * @param planVersionNo         migration plan version
   * @param migrationItemRoleType migrated target role type
   * @return map of target location IDs to their structure mappings
   */
  public Map<Long, List<StructureMapping>> getStructureMappingsByTargetRoleType(Long planId,
      Optional<Integer> planVersionNo, StructureMappingRoleType migrationItemRoleType) {
    return structureMappingRepository
        .findAllByPlanIdAndPlanVersionNoAndTargetRoleType(planId,
            planVersionNo.orElseGet(() -> planService.getPlan(planId).getLatestVersionNo()),
            migrationItemRoleType).stream()
        .collect(Collectors.groupingBy(StructureMapping::getTargetLocationId));
  }

  /**
   * Retrieves structure mappings by migrated source and target role types and locations.
   *
   * @param planId          migration planId
   * @param sourceRoleType  migrated source role type
   * @param targetRoleType  migrated target role type
   * @return structure mappings
   */
  public Map<Long, List<StructureMapping>> getStructureMappingsBySourceAndTargetRoleTypes(
      Long planId, StructureMappingRoleType sourceRoleType, StructureMappingRoleType targetRoleType) {
    return getStructureMappingsBySourceAndTargetRoleTypes(planId, Optional.empty(),
        sourceRoleType, targetRoleType);
  }

  /**
   * Retrieves structure mappings by migrated source and target role types and locations.
   *
   * @param planId          migration planId
   * @param planVersionNo   migration plan version
   * @param sourceRoleType  migrated source role type
   * @param targetRoleType  migrated target role type
   * @return structure mappings
   */
  public Map<Long, List<StructureMapping>> getStructureMappingsBySourceAndTargetRoleTypes(
      Long planId, Optional<Integer> planVersionNo, StructureMappingRoleType sourceRoleType,
      StructureMappingRoleType targetRoleType) {
    return structureMappingRepository
        .findAllByPlanIdAndPlanVersionNoAndRoleTypes(planId,
            planVersionNo.orElseGet(() -> planService.getPlan(planId).getLatestVersionNo()),
            sourceRoleType,
            targetRoleType).stream()
        .collect(Collectors.groupingBy(StructureMapping::getSourceLocationId));
  }

  /**
   * Retrieves a list of structure mappings filtered by plan ID, plan version number, source role
   * type, and target role type.
   *
   * @param planId          the ID of the plan for which mappings are being queried
   * @param planVersionNo   the version number of the plan
   * @param sourceRoleType  the role type of the source entities in the structure mappings
   * @param targetRoleType  the role type of the target entities in the structure mappings
   * @return a list of {@code StructureMapping} objects that match the specified filters
   */
  @Transactional(readOnly = true)
  public List<StructureMapping> getStructureMappingListByRoleTypes(Long planId,
      Integer planVersionNo, StructureMappingRoleType sourceRoleType,
      StructureMappingRoleType targetRoleType) {
    return structureMappingRepository
        .findAllByPlanIdAndPlanVersionNoAndRoleTypes(planId, planVersionNo,
            sourceRoleType,
            targetRoleType);
  }

  public List<StructureMapping> getStructureMappingsBySourcePaths(Long planId,
      Optional<Integer> planVersionNo, Set<String> sourcePaths) {
    // With null or empty paths, nothing is queried, not even the plan. Only filesystem target role
    // types are considered.
    if (sourcePaths != null && !sourcePaths.isEmpty()) {
      Integer versionNo = planVersionNo.orElseGet(() -> planService.getPlan(planId).getLatestVersionNo());
      List<StructureMappingRoleType> targetRoleTypes = List.of(
          StructureMappingRoleType.HDFS_DATA,
          StructureMappingRoleType.OZONE_DATA,
          StructureMappingRoleType.NODE_DATA
      );
      return this.structureMappingRepository.findAllByPlanIdAndVersionAndTargetRoleTypesAndSourcePaths(
          planId, versionNo, targetRoleTypes, sourcePaths);
    } else {
      return Collections.emptyList();
    }
  }


  /**
   * If no version is given, the latest version of the plan is used.
   */
  @Transactional(readOnly = true)
  public StructureMappingViews getStructureMappingViews(Long planId,
      Optional<Integer> planVersionNo) {
    Plan plan = planService.getPlan(planId);
    return new StructureMappingViews(
        structureMappingRepository.findStructureMappingViewsByPlanIdAndVersion(planId,
            planVersionNo.orElse(plan.getLatestVersionNo())));
  }

  /**
   * Counts Hive databases and tables that do not have a {@code locationUri} set (null) for
   * the latest plan version.
   *
   * <p>Tables and databases with a null {@code locationUri} have an unresolved storage location.
   * This is used to detect whether structure mappings are missing or incomplete for a plan.
   *
   * @param planId the migration plan identifier
   * @return the counts of Hive databases and Hive tables with a null {@code locationUri}
   */
  @Transactional(readOnly = true)
  public MissingStructureMappingResponse countMissingMappings(Long planId) {
    Plan plan = planService.getPlan(planId);
    int versionNo = plan.getLatestVersionNo();
    // Counts always refer to the latest plan version.
    long missingDatabaseMappings = structureMappingRepository.countHiveDatabasesWithNullLocationUri(planId, versionNo);
    long missingTableMappings = structureMappingRepository.countHiveTablesWithNullLocationUri(planId, versionNo);
    return new MissingStructureMappingResponse(missingDatabaseMappings, missingTableMappings);
  }

  /**
   * Publishes a {@code MISSING_MAPPINGS_UPDATED} SSE event carrying the current missing
   * mapping counts of the plan.
   *
   * @param planId the migration plan identifier
   */
  private void publishMissingMappingsUpdated(Long planId) {
    applicationEventPublisher.publishEvent(
        SseEvent.builder()
            .source(this)
            .eventType(EventType.MISSING_MAPPINGS_UPDATED)
            .payload(new MissingMappingsUpdatedEvent(planId, countMissingMappings(planId)))
            .build());
  }

  /**
   * Finds distinct source location paths that need mappings (locationUri is null).
   *
   * @param planId the migration plan identifier
   * @return set of distinct source location paths needing mapping
   */
  @Transactional(readOnly = true)
  public Set<String> findMappingNeededPaths(Long planId) {
    Plan plan = planService.getPlan(planId);
    return structureMappingRepository.findSourceLocationPathsWithNullTargetLocationUri(
        planId, plan.getLatestVersionNo());
  }

  /**
   * Finds immediate children of mapping-needed locations under a given path prefix.
   *
   * @param planId     the migration plan identifier
   * @param filterPath path prefix to filter locations
   * @return list of HDFS location DTOs for immediate children needing mappings
   */
  @Transactional(readOnly = true)
  public List<HdfsLocationWithHiveTables> findMappingNeededHdfsLocations(Long planId, String filterPath) {
    Plan plan = planService.getPlan(planId);

    Set<String> allPaths = structureMappingRepository.findSourceLocationPathsWithNullTargetLocationUri(
        planId, plan.getLatestVersionNo());
    if (allPaths.isEmpty()) {
      return Collections.emptyList();
    }

    // filterPath must not be null. A trailing slash is dropped, so "/a/" and "/a" give the same
    // prefix, and "/" yields prefix "/" for top-level children.
    String normalizedFilterPath = filterPath.endsWith("/")
        ? filterPath.substring(0, filterPath.length() - 1)
        : filterPath;
    String prefix = normalizedFilterPath + "/";

    Set<String> immediateChildPaths = allPaths.stream()
        .filter(p -> p.startsWith(prefix))
        .map(p -> {
          int nextSlash = p.indexOf('/', prefix.length());
          // indexOf starts at the prefix length, so the result is either -1 or past the prefix.
          // For example, prefix "/a/" turns "/a/b/c" into "/a/b" and leaves "/a/b" as it is.
          return nextSlash > 0 ? p.substring(0, nextSlash) : p;
        })
        .collect(Collectors.toSet());

    // Locations below the filter path are reduced to their first-level child, so several deep
    // paths can collapse into one child.
    if (immediateChildPaths.isEmpty()) {
      return Collections.emptyList();
    }

    List<HdfsLocation> locations = hdfsLocationService.getHdfsLocationsByPaths(
        plan.getSourceManagedClusterId(), immediateChildPaths);

    ClusterPK clusterId = ClusterUtils.getClusterId(plan.getSourceManagedClusterId());
    return hdfsLocationService.enrichWithHiveTables(clusterId, locations);
  }

  /**
   * Deletes structure mappings for a plan.
   *
   * <p>This method accepts a list of requests to delete structure mappings by location IDs and
   * role type.
   *
   * @param planId  The ID of the plan for which structure mappings are to be deleted.
   * @param request The request containing the list of structure mappings to delete.
   * @return A set of IDs of the deleted structure mappings.
   */
  @Transactional
  public Set<StructureMappingPK> deleteStructureMappings(Long planId,
      DeleteStructureMappingRequests request) {
    // When both lists are empty, the plan is not loaded and no events are published.
    if (CollectionUtils.isEmpty(request.sourceLocationRequests()) &&
        CollectionUtils.isEmpty(request.targetLocationRequests())) {
      log.info("No structure mappings to delete for plan {}", planId);
      return Collections.emptySet();
    }

    Plan plan = planService.getPlan(planId);

    Set<StructureMappingPK> deletedIds = new HashSet<>();

    // Source requests are handled before target requests, and their deleted keys are merged into
    // one set.
    if (!CollectionUtils.isEmpty(request.sourceLocationRequests())) {
      deletedIds.addAll(
          deleteStructureMappingsByLocationRequests(plan, request.sourceLocationRequests(), true));
    }

    if (!CollectionUtils.isEmpty(request.targetLocationRequests())) {
      deletedIds.addAll(
          deleteStructureMappingsByLocationRequests(plan, request.targetLocationRequests(), false));
    }

    // publish the event to notify structure mapping updates
    applicationEventPublisher.publishEvent(SseEvent.builder()
        .source(this)
        .eventType(EventType.STRUCTURE_MAPPING_UPDATED)
        .payload(new PlanVersionPK(plan.getId(), plan.getLatestVersionNo()))
        .build()
    );

    // publish the updated missing mapping counts
    publishMissingMappingsUpdated(planId);

    return deletedIds;
  }

  /**
   * Deletes structure mappings based on location ID requests.
   *
   * <p>For the source location, there is only one mapping, so we can delete the PKs directly.
   * However, for the target location, the mapping cannot be directly deleted because target entity
   * locations can belong to multiple source locations. So here we need to build the link between
   * the source and target locations, which the deletion result will be impacted by the mappings
   * where the target locations are mapped from.
   *
   * @param plan          the plan for which the structure mappings are being deleted.
   * @param requests      a collection of requests to delete structure mappings by location ID.
   * @param isSource      the request source type that will produce different kind of mappings
   * @return the set of deleted structure mapping PKs.
   */
  private Set<StructureMappingPK> deleteStructureMappingsByLocationRequests(Plan plan,
      Collection<DeleteByLocationIdRequest> requests, boolean isSource) {

    // Requests are grouped by role type and their location ids merged, so each role type needs one
    // repository call. Source requests map directly to keys, because a source location has at most
    // one mapping per plan version.
    Set<StructureMapping> toDeleteStructureMappings = requests.stream()
        .collect(Collectors.groupingBy(DeleteByLocationIdRequest::roleType,
            Collectors.mapping(DeleteByLocationIdRequest::locationIds, Collectors.toSet())))
        .entrySet().stream()
        .map(entry -> {
          Set<Long> locationIds = entry.getValue().stream()
              .flatMap(Collection::stream)
              .collect(Collectors.toSet());
          if (isSource) {
            return structureMappingRepository
                .findAllById(entry.getValue().stream()
                    .flatMap(Collection::stream)
                    .map(locationId -> new StructureMappingPK(plan.getId(),
                        plan.getLatestVersionNo(), entry.getKey(), locationId)).toList());
          } else {
            // A target location can serve several sources. This returns every mapping in the
            // latest version that points at the given targets, so deleting a target removes all of
            // them.
            return structureMappingRepository.findPlanMappingsByTargetRoleTypeAndTargetLocationIds(
                plan.getId(), plan.getLatestVersionNo(), entry.getKey(),
                locationIds);
          }
        })
        .flatMap(Collection::stream)
        .collect(Collectors.toSet());
    return deleteStructureMappings(plan, toDeleteStructureMappings);
  }

  /**
   * Deletes the specified structure mappings.
   *
   * @param plan                       the plan for which the structure mappings are being deleted.
   * @param toDeleteStructureMappings   the collection of structure mappings to delete.
   * @return the IDs of the deleted structure mappings.
   */
  private Set<StructureMappingPK> deleteStructureMappings(Plan plan,
      Collection<StructureMapping> toDeleteStructureMappings) {

    List<? extends StructureMappingProcessor<? extends DataLocationPath>> processors = getStructureMappingProcessors();

    // unlink the source location mapped structure mappings first so that the deleted target location is no longer used
    // it is mainly useful for target entities that may belong to multiple source structure mappings
    processors.forEach(
        processor -> processor.unlinkMappedLocations(toDeleteStructureMappings));

    // process the target locations that may be deleted
    processors.forEach(processor -> {
      // Each processor deletes only the target locations of its own role type that no kept mapping
      // still references.
      StructureMappingRoleType roleType = processor.getTargetMigrationItemRoleType();
      Set<Long> targetLocationIds = getTargetLocationIdsToDelete(toDeleteStructureMappings,
          roleType);
      if (!targetLocationIds.isEmpty()) {
        processor.deleteMappedTargetLocation(targetLocationIds);
      }
    });

    Set<StructureMappingPK> toDeleteIds = toDeleteStructureMappings.stream()
        .map(StructureMapping::getStructureMappingId)
        .collect(Collectors.toSet());
    // This is a single bulk delete by key. It runs after unlinking and after target cleanup, which
    // still need the mapping rows to compute the exclusions.
    structureMappingRepository.deleteAllByIdInBatch(toDeleteIds);

    // build workload update for deleted structure mappings
    List<DeleteStructureMappingResult> deletedMappings = toDeleteStructureMappings.stream()
        .map(structureMapping -> DeleteStructureMappingResult.builder()
            .sourceLocationId(structureMapping.getSourceLocationId())
            .sourceRoleType(structureMapping.getSourceRoleType())
            .build()).toList();

    applicationEventPublisher.publishEvent(UpdateWorkloadConfiguration.builder()
        .source(this)
        .planVersionPK(new PlanVersionPK(plan.getId(),
            plan.getLatestVersionNo()))
        .deletedMappings(deletedMappings)
        .build());

    return toDeleteIds;
  }

  private List<? extends StructureMappingProcessor<? extends DataLocationPath>> getStructureMappingProcessors() {
    return getStructureMappingProcessors(null);
  }

  /**
   * Retrieves the list of StructureMappingProcessors.
   *
   * @param mappingStatus the mapping status to be set for the target entities, if null, use the
   *                      default mapping status.
   * @return a list of StructureMappingProcessor instances.
   */
  private List<? extends StructureMappingProcessor<? extends DataLocationPath>> getStructureMappingProcessors(final MappingStatus mappingStatus) {
    // New processor instances are built on each call, carrying the given status. A null status
    // leaves each processor's default in place.
    return List.of(
        new HdfsStructureMappingProcessor(hdfsLocationService, mappingStatus,
            hdfsLocationMapService),
        new OzoneStructureMappingProcessor(bucketNamespaceService, ozoneLocationService,
            mappingStatus, ozoneLocationMapService),
        new NodeStructureMappingProcessor(nodeLocationService, mappingStatus,
            nodeLocationMapService)
    );
  }

  /**
   * Returns the target location ids of the given role type that no mapping outside the deletion
   * set still points to. Only these may be deleted. For example, if target 7 is used by mapping A,
   * which is being deleted, and by mapping B, which is kept, then 7 is excluded and survives.
   */
  private Set<Long> getTargetLocationIdsToDelete(
      Collection<StructureMapping> toDeleteStructureMappings,
      StructureMappingRoleType roleType) {

    Set<StructureMappingPK> ids = toDeleteStructureMappings.stream()
        .map(StructureMapping::getStructureMappingId)
        .collect(Collectors.toSet());

    Set<Long> targetLocationIds = toDeleteStructureMappings.stream()
        .filter(structureMapping -> structureMapping.getTargetRoleType() == roleType)
        .map(StructureMapping::getTargetLocationId)
        .collect(Collectors.toSet());

    if (!targetLocationIds.isEmpty()) {
      // find the target locations linked with the source locations that are not included in the deletion
      // we need to remove those target locations that may be linked with other source locations
      Set<Long> excludedTargetLocations = structureMappingRepository.findByTargetRoleTypeAndTargetLocationIdIn(
              roleType, targetLocationIds)
          .stream()
          .filter(structureMapping -> !ids.contains(structureMapping.getStructureMappingId()))
          .map(StructureMapping::getTargetLocationId)
          .collect(Collectors.toSet());
      targetLocationIds.removeAll(excludedTargetLocations);
    }
    return targetLocationIds;
  }

  /**
   * Creates new structure mappings for a plan.
   *
   * <p>This method accepts a list of new structure mapping requests and creates them in the
   * database.
   *
   * @param planId  The ID of the plan for which structure mappings are to be created.
   * @param request The request containing the list of new structure mappings to create.
   * @return A list of created StructureMapping entities.
   */
  @Transactional
  public List<StructureMapping> createStructureMappings(@NotNull Long planId,
      @Valid @NotNull CreateStructureMappingRequests request) {
    return createStructureMappings(planId, request, MappingStatus.MAPPED);
  }

  /**
   * Creates new structure mappings for a plan with a specific mapping status.
   *
   * @param planId        The ID of the plan for which structure mappings are to be created.
   * @param request       The request containing the list of new structure mappings to create.
   * @param mappingStatus The mapping status to be set for the target entities.
   * @return A list of created StructureMapping entities.
   */
  public List<StructureMapping> createStructureMappings(@NotNull Long planId,
      @Valid @NotNull CreateStructureMappingRequests request, MappingStatus mappingStatus) {

    // At least one of the three request lists must be non-empty. This overload has no
    // @Transactional of its own, and the two-argument overload reaches it by a self-call that
    // supplies the transaction.
    if (CollectionUtils.isEmpty(request.newMappingRequests()) &&
        CollectionUtils.isEmpty(request.newSparkMappingRequests()) &&
        CollectionUtils.isEmpty(request.newHiveSqlMappingRequests())) {
      throw new ValidationException(
          "No new structure mapping requests to process for plan %s".formatted(planId));
    }

    Plan plan = planService.getPlan(planId);

    // convert the request mappings to new structure mapping requests including Spark and Hive SQL mappings
    NewStructureMappingRequestDto newStructureMappingRequestDto = newStructureMappingRequestHandler.toNewStructureMappingRequests(
        plan,
        request);

    List<StructureMapping> createdStructureMappings = createStructureMappings(plan,
        newStructureMappingRequestDto,
        mappingStatus);

    // publish the event to notify structure mapping updates
    applicationEventPublisher.publishEvent(SseEvent.builder()
        .source(this)
        .eventType(EventType.STRUCTURE_MAPPING_UPDATED)
        .payload(new PlanVersionPK(plan.getId(), plan.getLatestVersionNo()))
        .build()
    );

    // publish the updated missing mapping counts
    publishMissingMappingsUpdated(planId);

    // publish the event to update workload when structure mapping changes
    List<AddStructureMappingResult> addedMappings = createdStructureMappings.stream()
        .map(structureMapping -> AddStructureMappingResult.builder()
            .sourceLocationId(structureMapping.getSourceLocationId())
            .sourceRoleType(structureMapping.getSourceRoleType())
            .targetLocationId(structureMapping.getTargetLocationId())
            .targetRoleType(structureMapping.getTargetRoleType())
            .build())
        .toList();
    applicationEventPublisher.publishEvent(UpdateWorkloadConfiguration.builder()
        .source(this)
        .planVersionPK(new PlanVersionPK(plan.getId(), plan.getLatestVersionNo()))
        .addedMappings(addedMappings)
        .build());

    return createdStructureMappings;
  }

  /**
   * Creates new structure mappings for a mapping plan.
   *
   * @param plan                        the plan for which the structure mappings are being created.
   * @param newStructureMappingRequestDto the DTO containing the new structure mapping requests.
   * @param mappingStatus               the mapping status to be set for the target entities.
   * @return a list of created StructureMapping entities.
   */
  private List<StructureMapping> createStructureMappings(Plan plan,
      NewStructureMappingRequestDto newStructureMappingRequestDto,
      MappingStatus mappingStatus) {

    Collection<NewStructureMappingRequest> newStructureMappingRequests = newStructureMappingRequestDto.newStructureMappingRequests();

    // Spark and Hive SQL requests are converted above. The converted list can still be empty, in
    // which case nothing is created.
    if (CollectionUtils.isEmpty(newStructureMappingRequests)) {
      log.info("No new structure mappings to create for plan {}", plan.getId());
      return Collections.emptyList();
    }

    Long planId = plan.getId();
    Integer planVersionNo = plan.getLatestVersionNo();

    List<? extends StructureMappingProcessor<? extends DataLocationPath>> processors = getStructureMappingProcessors(
        mappingStatus);

    // Every processor validates the whole request list before any lookup or creation. A rejected
    // request therefore stops the batch before anything is written.
    processors.forEach(processor -> processor.validate(newStructureMappingRequests));

    // This is keyed by the role type each processor reports. Two processors reporting the same
    // role type would make toMap throw IllegalStateException.
    Map<StructureMappingRoleType, StructureLocationResult<? extends DataLocationPath>> sourceResultMap = processors.stream()
        .map(processor -> processor.getSourceStructureLocations(plan,
            newStructureMappingRequests))
        .collect(Collectors.toMap(StructureLocationResult::migrationItemRoleType,
            Function.identity()));

    // A source location may carry only one mapping per plan version, because the key is plan,
    // version, source role type and source id. This check runs before
    // createTargetStructureLocations, so a duplicate aborts the batch before any target location
    // is created.
    checkSourceDuplications(newStructureMappingRequests, sourceResultMap, planId, planVersionNo);

    Map<StructureMappingRoleType, StructureLocationResult<? extends DataLocationPath>> targetResultMap = processors.stream()
        .map(processor -> processor.createTargetStructureLocations(plan,
            newStructureMappingRequests, sourceResultMap.values()))
        .collect(Collectors.toMap(StructureLocationResult::migrationItemRoleType,
            Function.identity()));

    // create the label for the unassigned resources
    createLabelForUnAssignedItems(plan, sourceResultMap, newStructureMappingRequestDto);

    List<StructureMapping> newStructureMappings = newStructureMappingRequests.stream()
        .map(
            request -> {
              StructureMapping.StructureMappingBuilder builder = StructureMapping.builder()
                  .planId(planId)
                  .planVersionNo(planVersionNo);
              // A request whose source or target path does not resolve becomes null and is
              // filtered out. It is skipped with a warning and is not treated as an error.
              DataLocationPath sourceDataLocationPath = getDataLocationPath(sourceResultMap,
                  request.sourceRoleType(), request.sourcePath().toString());
              if (sourceDataLocationPath == null) {
                return null;
              }
              builder.sourceRoleType(request.sourceRoleType())
                  .sourceLocationName(sourceDataLocationPath.path())
                  .sourceLocationId(sourceDataLocationPath.locationId());
              DataLocationPath targetDataLocationPath = getDataLocationPath(targetResultMap,
                  request.targetRoleType(), request.targetPath().toString());
              if (targetDataLocationPath == null) {
                return null;
              }
              builder.targetRoleType(request.targetRoleType())
                  .targetLocationName(targetDataLocationPath.path())
                  .targetLocationId(targetDataLocationPath.locationId());
              return builder.build();
            })
        .filter(Objects::nonNull)
        .toList();

    // Every request was skipped. Nothing is linked or saved, but the public caller still publishes
    // its update events with an empty list.
    if (newStructureMappings.isEmpty()) {
      log.warn("No valid new structure mappings to create for plan {}", planId);
      return Collections.emptyList();
    }

    // link the source location mapped structure mappings
    processors.forEach(
        processor -> processor.linkMappedLocations(newStructureMappings));

    // Build a lookup from primary key to original mapping so the location names
    // can be restored on the saved entities after the save.
    Map<StructureMappingPK, StructureMapping> originalsByKey = newStructureMappings.stream()
        .collect(Collectors.toMap(StructureMapping::getStructureMappingId, Function.identity()));

    // The flush sends the inserts to the database before the Hive lookups and metadata mapping
    // creation that follow. Within the same transaction, these then see the new rows.
    List<StructureMapping> savedMappings = structureMappingRepository.saveAllAndFlush(newStructureMappings);

    // Copy path-based location names from originals to the saved entities
    // for the in-memory return value.
    for (StructureMapping saved : savedMappings) {
      StructureMapping original = originalsByKey.get(saved.getStructureMappingId());
      if (original != null) {
        saved.setSourceLocationName(original.getSourceLocationName());
        saved.setTargetLocationName(original.getTargetLocationName());
      }
    }

    // Auto-create target Hive entities and metadata mappings for newly
    // mapped locations that have registered Hive tables
    autoCreateTargetHiveEntities(plan, savedMappings);

    return savedMappings;
  }

  /**
   * Throws ValidationException listing every requested source location that already has a mapping
   * in this plan version. Requests whose source did not resolve are ignored.
   */
  private void checkSourceDuplications(
      Collection<NewStructureMappingRequest> newStructureMappingRequests,
      Map<StructureMappingRoleType, StructureLocationResult<? extends DataLocationPath>> sourceResultMap,
      Long planId, Integer planVersionNo) {
    // findAllById returns only keys that already exist, so a non-empty result means at least one
    // requested source location is already mapped.
    List<StructureMapping> duplications = structureMappingRepository.findAllById(
        newStructureMappingRequests.stream()
            .map(
                request -> {
                  DataLocationPath locationPath = getDataLocationPath(sourceResultMap,
                      request.sourceRoleType(),
                      request.sourcePath().toString());
                  if (locationPath == null) {
                    return null;
                  }
                  return new StructureMappingPK(planId, planVersionNo,
                      request.sourceRoleType(), locationPath.locationId());
                })
            .filter(Objects::nonNull)
            .toList()
    );
    if (!CollectionUtils.isEmpty(duplications)) {
      // Builds a role type to (location id to path) index so the error can name paths. If a
      // duplicate's id is not in the index, the message falls back to the numeric id. For example,
      // "Source[HDFS_DATA:/data/a]" becomes "Source[HDFS_DATA:42]".
      Map<StructureMappingRoleType, Map<Long, String>> itemRoleTypeMapMap = sourceResultMap.values()
          .stream()
          .collect(
              Collectors.groupingBy(StructureLocationResult::migrationItemRoleType,
                  Collectors.mapping(StructureLocationResult::locationPathMap,
                      Collectors.flatMapping(
                          m -> m.values().stream(),
                          Collectors.toMap(DataLocationPath::locationId, DataLocationPath::path)))
              )
          );
      throw new ValidationException(
          "Duplicate structure mappings found: %s".formatted(duplications.stream()
              .map(duplication -> {
                Map<Long, String> idMap = itemRoleTypeMapMap.get(duplication.getSourceRoleType());
                if (idMap != null && idMap.containsKey(duplication.getSourceLocationId())) {
                  return "Source[%s:%s]".formatted(duplication.getSourceRoleType(),
                      idMap.get(duplication.getSourceLocationId()));
                }
                log.warn("Cannot find source location name for duplication: {}",
                    duplication.getStructureMappingId());
                return "Source[%s:%d]".formatted(duplication.getSourceRoleType(),
                    duplication.getSourceLocationId());
              })
              .distinct()
              .collect(Collectors.joining(", ")))
      );
    }
  }

  /**
   * Collects every resolved source location, Spark execution and Hive SQL file not flagged to
   * skip. It adds the Hive tables registered at those locations, then assigns all of them to the
   * plan's default label.
   */
  private void createLabelForUnAssignedItems(Plan plan,
      Map<StructureMappingRoleType, StructureLocationResult<? extends DataLocationPath>> sourceResultMap,
      NewStructureMappingRequestDto newStructureMappingRequestDto) {
    // create label for unassigned item
    LabelAssignmentRequest addUnAssignedItemsToLabelsRequest = new LabelAssignmentRequest();

    // A skipped request whose path did not resolve contributes null here, and that null matches no
    // location.
    Set<DataLocationPath> skippedPaths = newStructureMappingRequestDto.newStructureMappingRequests()
        .stream()
        .filter(NewStructureMappingRequest::skipAutoCollectionAssignment)
        .map(request -> getDataLocationPath(sourceResultMap, request.sourceRoleType(),
            request.sourcePath().toString())
        ).collect(Collectors.toSet());

    for (Entry<StructureMappingRoleType, StructureLocationResult<?>> entry : sourceResultMap.entrySet()) {
      StructureMappingRoleType roleType = entry.getKey();
      StructureLocationResult<?> processingResult = entry.getValue();
      // Only locations not flagged with skipAutoCollectionAssignment are assigned to the default
      // label.
      Set<Long> locationIds = processingResult.locationPathMap().entrySet().stream()
          .map(Entry::getValue)
          .filter(locationPath -> !skippedPaths.contains(locationPath))
          .map(DataLocationPath::locationId)
          .collect(Collectors.toSet());
      if (CollectionUtils.isEmpty(locationIds)) {
        // no unassigned location IDs, skip
        continue;
      }
      // This must come before the switch. Otherwise NODE_DATA would reach the default branch and
      // throw IllegalStateException.
      if (roleType == StructureMappingRoleType.NODE_DATA) {
        // node data is not part of the label assignment
        log.warn("Skipping unassigned label creation for NODE_DATA role type.");
        continue;
      }
      switch (roleType) {
        case HDFS_DATA: {
          List<Long> hdfsLocationIds = addUnAssignedItemsToLabelsRequest.getHdfsLocationIds();
          if (hdfsLocationIds == null) {
            hdfsLocationIds = new ArrayList<>();
            addUnAssignedItemsToLabelsRequest.setHdfsLocationIds(hdfsLocationIds);
            // withSubfolders is set only when the list is first created. Once any HDFS or Ozone id
            // is present, the flag stays true.
            addUnAssignedItemsToLabelsRequest.setWithSubfolders(true);
          }
          hdfsLocationIds.addAll(locationIds);
          break;
        }
        case OZONE_DATA: {
          List<Long> ozoneLocationIds = addUnAssignedItemsToLabelsRequest.getOzoneLocationIds();
          if (ozoneLocationIds == null) {
            ozoneLocationIds = new ArrayList<>();
            addUnAssignedItemsToLabelsRequest.setOzoneLocationIds(ozoneLocationIds);
            addUnAssignedItemsToLabelsRequest.setWithSubfolders(true);
          }
          ozoneLocationIds.addAll(locationIds);
          break;
        }
        case CDE_AIRFLOW: {
          List<Long> cdeAirflowIds = addUnAssignedItemsToLabelsRequest.getCdeAirflowIds();
          if (cdeAirflowIds == null) {
            cdeAirflowIds = new ArrayList<>();
            addUnAssignedItemsToLabelsRequest.setCdeAirflowIds(cdeAirflowIds);
          }
          cdeAirflowIds.addAll(locationIds);
          break;
        }
        case GITHUB_FILE: {
          // GitHub files are not assigned to labels
          log.debug("Skipping unassigned label creation for GITHUB_FILE target role type.");
          break;
        }
        // Any role type reported by a processor must have a branch here. An unlisted one fails the
        // whole creation.
        default:
          throw new IllegalStateException("Unexpected value: " + roleType);
      }
    }
    // withDependencies is set as soon as any Spark request exists, even if every Spark request is
    // flagged to skip assignment. The ids are deduplicated before they are appended.
    if (CollectionUtils.isNotEmpty(newStructureMappingRequestDto.originalNewSparkRequests())) {
      List<String> sparkExecutionIds = addUnAssignedItemsToLabelsRequest.getSparkExecutionIds();
      if (sparkExecutionIds == null) {
        sparkExecutionIds = new ArrayList<>();
        addUnAssignedItemsToLabelsRequest.setSparkExecutionIds(sparkExecutionIds);
        addUnAssignedItemsToLabelsRequest.setWithDependencies(true);
      }
      sparkExecutionIds.addAll(
          newStructureMappingRequestDto.originalNewSparkRequests().stream()
              .filter(request -> !request.skipAutoCollectionAssignment())
              .map(NewSparkStructureMappingRequest::sparkAppExecutionId)
              .collect(Collectors.toSet()));
    }
    if (CollectionUtils.isNotEmpty(newStructureMappingRequestDto.originalNewHiveSqlRequests())) {
      List<String> hiveSQLFiles = addUnAssignedItemsToLabelsRequest.getHiveSQLFiles();
      if (hiveSQLFiles == null) {
        hiveSQLFiles = new ArrayList<>();
        addUnAssignedItemsToLabelsRequest.setHiveSQLFiles(hiveSQLFiles);
        addUnAssignedItemsToLabelsRequest.setWithDependencies(true);
      }
      hiveSQLFiles.addAll(
          newStructureMappingRequestDto.originalNewHiveSqlRequests().stream()
              .filter(request -> !request.skipAutoCollectionAssignment())
              .map(NewHiveSqlStructureMappingRequest::hiveSqlFilePath)
              .collect(Collectors.toSet()));
    }

    // Auto-resolve Hive tables registered at mapped source locations
    autoResolveHiveTablesForLocations(plan, addUnAssignedItemsToLabelsRequest);

    // This is called even when the request carries no ids at all.
    planLabelAssignmentService.addUnAssignedItemsToDefaultLabel(plan,
        addUnAssignedItemsToLabelsRequest);
  }

  /**
   * Automatically resolves Hive tables that are registered at the locations
   * being assigned to labels. When a user maps structure mappings for HDFS or
   * Ozone locations, any Hive tables at those locations should also be included
   * in the label assignment.
   *
   * @param plan                   the plan
   * @param labelAssignmentRequest the label assignment request to append
   *                               Hive table IDs to
   */
  private void autoResolveHiveTablesForLocations(Plan plan,
      LabelAssignmentRequest labelAssignmentRequest) {
    // HDFS and Ozone ids are resolved together in a single base location lookup. The resolved
    // paths are then matched against Hive table locations on the source cluster.
    List<Long> allLocationIds = new ArrayList<>();
    if (CollectionUtils.isNotEmpty(labelAssignmentRequest.getHdfsLocationIds())) {
      allLocationIds.addAll(labelAssignmentRequest.getHdfsLocationIds());
    }
    if (CollectionUtils.isNotEmpty(labelAssignmentRequest.getOzoneLocationIds())) {
      allLocationIds.addAll(labelAssignmentRequest.getOzoneLocationIds());
    }
    if (allLocationIds.isEmpty()) {
      return;
    }

    List<String> locationPaths = baseLocationService.getLocationPathsListByIds(allLocationIds)
        .stream()
        .map(BaseLocationPath::path)
        .filter(Objects::nonNull)
        .toList();

    if (locationPaths.isEmpty()) {
      return;
    }

    ClusterPK clusterId = ClusterUtils.getClusterId(plan.getSourceManagedClusterId());
    List<Long> relatedHiveTableIds = hiveTableService
        .findByClusterIdAndLocationPaths(clusterId, locationPaths)
        .stream()
        .map(HiveTable::getId)
        .toList();

    if (relatedHiveTableIds.isEmpty()) {
      return;
    }

    log.info("Auto-resolving {} Hive tables for mapped locations", relatedHiveTableIds.size());

    List<Long> hiveTableIds = labelAssignmentRequest.getHiveTableIds();
    if (hiveTableIds == null) {
      hiveTableIds = new ArrayList<>();
      labelAssignmentRequest.setHiveTableIds(hiveTableIds);
    }
    hiveTableIds.addAll(relatedHiveTableIds);
  }

  /**
   * Automatically creates target Hive database and table records for structure-mapped
   * locations that have registered Hive databases or tables, and creates metadata mappings
   * for tables that do not have one yet.
   *
   * @param plan                    the plan for which the metadata is being created
   * @param createdStructureMappings the structure mappings that were just created
   */
  private void autoCreateTargetHiveEntities(Plan plan,
      List<StructureMapping> createdStructureMappings) {
    if (CollectionUtils.isEmpty(createdStructureMappings)) {
      return;
    }

    ClusterPK clusterId = ClusterUtils.getClusterId(plan.getSourceManagedClusterId());
    ManagedClusterPK targetManagedClusterId = plan.getTargetManagedClusterId();

    // Build mapping from source location path to target location URI
    Map<String, String> sourceToTargetPathMap = buildSourceToTargetUriMap(createdStructureMappings,
        targetManagedClusterId);

    if (sourceToTargetPathMap.isEmpty()) {
      return;
    }

    Long planId = plan.getId();
    Integer planVersionNo = plan.getLatestVersionNo();

    // Load existing metadata mappings once and index the database mappings by source entity ID
    List<MetadataMapping> allExistingMappings = metadataMappingService.getMetadataMappings(planId,
        planVersionNo);
    Map<Long, MetadataMapping> existingDbMappings = filterExistingDbMappings(allExistingMappings);

    Map<Long, HiveDatabase> targetDatabaseCache = new HashMap<>();

    // Step 1: Create/get target Hive databases FIRST
    List<HiveDatabase> sourceHiveDatabases = hiveDatabaseService.findByClusterIdAndLocationPaths(
        clusterId, sourceToTargetPathMap.keySet());

    for (HiveDatabase sourceDatabase : sourceHiveDatabases) {
      // This is never null here, because the databases were looked up by this map's keys.
      String targetDatabasePath = sourceToTargetPathMap.get(sourceDatabase.getLocationPath());
      resolveTargetDatabase(targetDatabaseCache, sourceDatabase.getId(), sourceDatabase,
          existingDbMappings, targetManagedClusterId, targetDatabasePath);
    }

    // Step 2: Load source tables and create target tables
    List<HiveTable> sourceHiveTables = hiveTableService.findByClusterIdAndLocationPaths(
        clusterId, sourceToTargetPathMap.keySet());
    if (CollectionUtils.isEmpty(sourceHiveTables)) {
      log.info("Auto-created {} target Hive databases (no matching tables)",
          sourceHiveDatabases.size());
      return;
    }
    log.info("Auto-resolving {} Hive tables for mapped locations", sourceHiveTables.size());

    // Tables that already have a HIVE_TABLE_DATA metadata mapping are collected once, so none gets
    // a second one.
    Set<Long> sourceTablesWithMetadataMapping = filterSourceTablesWithMetadataMapping(
        allExistingMappings);

    Map<Long, HiveDatabase> sourceDatabaseCache = loadSourceDatabaseCache(sourceHiveTables);

    List<DatabaseTableMapping> databaseTableMappings = new ArrayList<>();
    for (HiveTable sourceTable : sourceHiveTables) {
      Long sourceDatabaseId = sourceTable.getHiveDatabaseId();
      // Tables without a database id, or whose database could not be loaded, get neither a target
      // table nor a metadata mapping.
      if (sourceDatabaseId == null) {
        log.warn("Source Hive table {} has no database ID, skipping target entity creation",
            sourceTable.getTblName());
        continue;
      }

      HiveDatabase sourceDatabase = sourceDatabaseCache.get(sourceDatabaseId);
      if (sourceDatabase == null) {
        log.warn("Source Hive database with ID {} not found, skipping target entity creation",
            sourceDatabaseId);
        continue;
      }

      String targetPath = sourceToTargetPathMap.get(sourceTable.getLocationPath());
      // This is null when the table's database lives at a location that was not mapped in this
      // call. resolveTargetDatabase then falls back to the default warehouse path, unless Step 1
      // already cached that database.
      String targetDatabasePath = sourceToTargetPathMap.get(sourceDatabase.getLocationPath());

      HiveDatabase targetDatabase = resolveTargetDatabase(targetDatabaseCache, sourceDatabaseId,
          sourceDatabase, existingDbMappings, targetManagedClusterId, targetDatabasePath);

      hiveTableService.findOrCreateTable(targetDatabase, sourceTable.getTblName(), sourceTable,
          targetPath);

      // A table with an existing metadata mapping still gets its target table found or created. It
      // just gets no second metadata mapping.
      if (sourceTablesWithMetadataMapping.contains(sourceTable.getId())) {
        continue;
      }
      databaseTableMappings.add(new DatabaseTableMapping(
          sourceDatabaseId,
          sourceTable.getId(),
          HIVE_TABLE_DATA,
          targetDatabase.getId(),
          sourceTable.getTblName(),
          HIVE_TABLE_DATA));
    }

    if (!databaseTableMappings.isEmpty()) {
      metadataMappingService.createMetadataMappings(planId,
          new NewMetadataMappingRequest(databaseTableMappings));
      log.info("Auto-created metadata mappings for {} structure-mapped tables",
          databaseTableMappings.size());
    }

    // These counts are of matched source entities, not of target entities newly created.
    log.info("Auto-created target Hive entities for {} databases and {} tables " +
        "matching mapped locations", sourceHiveDatabases.size(), sourceHiveTables.size());
  }

  /**
   * Builds a mapping from source location path to target location URI from structure mappings.
   */
  private Map<String, String> buildSourceToTargetUriMap(
      List<StructureMapping> structureMappings,
      ManagedClusterPK targetManagedClusterId) {
    // Resolve Ozone service IDs for the target cluster in a single query
    Map<String, String> ozoneServiceIdByVolume = resolveOzoneServiceIds(
        structureMappings, targetManagedClusterId);

    // The target cluster's HDFS namespace is fetched on every call, even when no mapping targets
    // HDFS.
    String hdfsNamespace = clusterProviderService.getCluster(
        targetManagedClusterId.getServerId(),
        targetManagedClusterId.getClusterId()
    ).getHdfsNamespace();

    // When two mappings share a source name, the first one wins. A mapping whose target role type
    // is not a filesystem type makes toLocationUri throw and fails the whole creation.
    return structureMappings.stream()
        .filter(m -> m.getSourceLocationName() != null
            && m.getTargetLocationName() != null)
        .collect(Collectors.toMap(
            StructureMapping::getSourceLocationName,
            m -> toLocationUri(
                m.getTargetLocationName(),
                m.getTargetRoleType(),
                hdfsNamespace,
                ozoneServiceIdByVolume
            ),
            (a, b) -> a
        ));
  }

  /**
   * Resolves Ozone service IDs for all Ozone target locations in the given structure mappings
   * in a single query by volume name.
   */
  private Map<String, String> resolveOzoneServiceIds(
      List<StructureMapping> structureMappings,
      ManagedClusterPK targetManagedClusterId) {
    List<String> ozoneVolumeNames = structureMappings.stream()
        .filter(m -> m.getTargetRoleType() == StructureMappingRoleType.OZONE_DATA
            && m.getTargetLocationName() != null)
        .map(m -> extractVolumeName(m.getTargetLocationName()))
        .distinct()
        .toList();

    if (ozoneVolumeNames.isEmpty()) {
      return Map.of();
    }

    // If several namespaces share a volume name, the first service id is kept.
    return volumeNamespaceService.getVolumeNamespacesByNames(
            targetManagedClusterId, ozoneVolumeNames)
        .stream()
        .collect(Collectors.toMap(
            VolumeNamespace::getName,
            VolumeNamespace::getServiceId,
            (a, b) -> a
        ));
  }

  /**
   * Converts a relative filesystem path to a fully-qualified location URI.
   */
  private static String toLocationUri(String path, StructureMappingRoleType roleType,
      String hdfsNamespace,
      Map<String, String> ozoneServiceIdByVolume) {
    return switch (roleType) {
      case HDFS_DATA -> hdfsNamespace + path;
      case OZONE_DATA -> resolveOzoneLocationUri(path, ozoneServiceIdByVolume);
      case CDE_AIRFLOW, GITHUB_FILE, CDE_RESOURCE ->
          throw new ValidationException("Invalid roleType: %s".formatted(roleType));
      case NODE_DATA -> path;
    };
  }

  private static String resolveOzoneLocationUri(String path,
      Map<String, String> ozoneServiceIdByVolume) {
    String volumeName = extractVolumeName(path);
    String serviceId = ozoneServiceIdByVolume.get(volumeName);
    // A volume with no known VolumeNamespace on the target cluster fails the whole creation. It is
    // not skipped.
    if (serviceId == null) {
      throw new ValidationException(
          "Ozone service ID not found for volume '%s' (path: %s)".formatted(volumeName, path));
    }
    return "ofs://" + serviceId + path;
  }

  /**
   * Extracts the volume name (first path segment after root) from an Ozone path.
   * For example, {@code /volume1/bucket1/dir1} returns {@code volume1}.
   */
  private static String extractVolumeName(String ozonePath) {
    Path path = Path.of(ozonePath);
    // A root-only path such as "/" has zero name elements and is rejected.
    if (path.getNameCount() < 1) {
      throw new ValidationException(
          "Invalid Ozone path: '%s'. Cannot extract volume name.".formatted(ozonePath));
    }
    return path.subpath(0, 1).toString();
  }

  /**
   * Filters all existing metadata mappings for HIVE_DATABASE_DATA source entries
   * and returns them indexed by source database ID.
   */
  private static Map<Long, MetadataMapping> filterExistingDbMappings(
      List<MetadataMapping> allExistingMappings) {
    return allExistingMappings.stream()
        .filter(mm -> mm.getSourceRoleType() == HIVE_DATABASE_DATA)
        .collect(Collectors.toMap(
            MetadataMapping::getSourceEntityId,
            Function.identity(),
            (a, b) -> a));
  }

  /**
   * Extracts source table IDs that already have HIVE_TABLE_DATA metadata mappings.
   */
  private static Set<Long> filterSourceTablesWithMetadataMapping(
      List<MetadataMapping> allExistingMappings) {
    return allExistingMappings.stream()
        .filter(mm -> mm.getSourceRoleType() == HIVE_TABLE_DATA)
        .map(MetadataMapping::getSourceEntityId)
        .collect(Collectors.toSet());
  }

  /**
   * Pre-loads all source databases referenced by the given tables into a cache.
   */
  private Map<Long, HiveDatabase> loadSourceDatabaseCache(
      List<HiveTable> sourceHiveTables) {
    Set<Long> sourceDatabaseIds = sourceHiveTables.stream()
        .map(HiveTable::getHiveDatabaseId)
        .filter(Objects::nonNull)
        .collect(Collectors.toSet());
    // Source database ids are loaded in one call. Ids the service does not return are absent from
    // the map, and their tables are skipped by the caller.
    return hiveDatabaseService.getByIds(sourceDatabaseIds)
        .stream()
        .collect(Collectors.toMap(HiveDatabase::getId, Function.identity()));
  }

  /**
   * Resolves a target database for the given source database ID, using the
   * metadata mapping first and falling back to find-or-create.
   */
  private HiveDatabase resolveTargetDatabase(Map<Long, HiveDatabase> targetDatabaseCache,
      Long sourceDatabaseId, HiveDatabase sourceDatabase,
      Map<Long, MetadataMapping> existingDbMappings,
      ManagedClusterPK targetManagedClusterId,
      String targetDatabasePath) {
    // This caches by source database id for the length of one call, so each database is resolved
    // only once. The first caller's targetDatabasePath wins. That is why Step 1 resolves the
    // databases at mapped locations before any table can fall back to the default warehouse path.
    return targetDatabaseCache.computeIfAbsent(sourceDatabaseId, id -> {
      MetadataMapping existingDbMapping = existingDbMappings.get(id);
      if (existingDbMapping != null) {
        Optional<HiveDatabase> mappedTargetDbOpt = hiveDatabaseService.getById(
            existingDbMapping.getTargetEntityId());
        if (mappedTargetDbOpt.isPresent()) {
          return mappedTargetDbOpt.get();
        }
        log.warn(
            "Mapped target database with ID {} not found, falling back to findOrCreate",
            existingDbMapping.getTargetEntityId());
      }
      // Either there was no metadata mapping, or its target database no longer exists. In both
      // cases a target database is found or created by name on the target cluster.
      String resolvedPath = targetDatabasePath;
      if (StringUtils.isBlank(resolvedPath)) {
        // Default warehouse path when no target path is known for the database
        String hdfsNamespace = clusterProviderService.getCluster(
            targetManagedClusterId.getServerId(),
            targetManagedClusterId.getClusterId()
        ).getHdfsNamespace();
        resolvedPath = hdfsNamespace
            + "/warehouse/tablespace/external/hive/" + sourceDatabase.getName() + ".db";
      }
      return hiveDatabaseService.findOrCreateDatabase(
          targetManagedClusterId, sourceDatabase.getName(), sourceDatabase, resolvedPath);
    });
  }

  /**
   * Returns null, with a warning, when the role type has no result or the path is not in its map.
   * Callers treat null as "skip this request". The warning says "Source" even when it is used for
   * targets.
   */
  private static DataLocationPath getDataLocationPath(
      Map<StructureMappingRoleType, StructureLocationResult<?>> processingResultMap,
      StructureMappingRoleType roleType,
      String path) {
    StructureLocationResult<?> sourceStructureLocationResult = getStructureMappingProcessingResult(
        processingResultMap, roleType, path);
    if (sourceStructureLocationResult == null) {
      return null;
    }
    var structureLocationPathMap = sourceStructureLocationResult.locationPathMap();
    var dataLocationPath = structureLocationPathMap.get(path);
    if (dataLocationPath == null) {
      log.warn("Source location does not exist: {}! This mapping will be skipped.", path);
      return null;
    }
    return dataLocationPath;
  }

  private static StructureLocationResult<?> getStructureMappingProcessingResult(
      Map<StructureMappingRoleType, StructureLocationResult<?>> processingResultMap,
      StructureMappingRoleType roleType, String path) {
    var targetStructureLocationResult = processingResultMap.get(roleType);
    if (targetStructureLocationResult == null) {
      log.warn("Unknown MigrationItemRoleType '{}' for path {}! This mapping will be skipped. ",
          roleType, path);
      return null;
    }
    return targetStructureLocationResult;
  }

  /**
   * Every mapping of the current latest version is copied to newPlanVersion. Mappings whose label
   * version is not in the selection are also collected for removal from the current latest
   * version.
   */
  public void createNewPlanVersion(Plan plan, Integer newPlanVersion,
      Set<PlanLabelVersion> selectedPlanLabelVersions) {
    Set<LabelVersionPK> selectedLabelVersionIds = selectedPlanLabelVersions.stream()
        .map(labelVersion -> new LabelVersionPK(labelVersion.getLabelId(),
            labelVersion.getLabelVersionNo()))
        .collect(Collectors.toSet());

    List<StructureMappingWithLabelVersion> structureMappingWithLabelVersions = structureMappingRepository.findAllByPlanIdAndPlanVersionNoWithAssignedLabelVersion(
        plan.getId(), plan.getLatestVersionNo());

    // copy all structure mappings from the source plan to the new plan version
    Set<StructureMapping> newStructureMappings = new HashSet<>();

    // delete structure mappings for the labels that are not selected for the new plan version
    Set<StructureMapping> toDeletedStructureMappings = new HashSet<>();
    for (StructureMappingWithLabelVersion structureMappingWithLabelVersion : structureMappingWithLabelVersions) {
      StructureMapping structureMapping = structureMappingWithLabelVersion.structureMapping();
      newStructureMappings.add(StructureMapping.builder()
          .planId(structureMapping.getPlanId())
          .planVersionNo(newPlanVersion)
          .sourceRoleType(structureMapping.getSourceRoleType())
          .sourceLocationId(structureMapping.getSourceLocationId())
          .sourceLocationName(structureMapping.getSourceLocationName())
          .targetRoleType(structureMapping.getTargetRoleType())
          .targetLocationId(structureMapping.getTargetLocationId())
          .targetLocationName(structureMapping.getTargetLocationName())
          .build());
      if (!selectedLabelVersionIds.contains(
          structureMappingWithLabelVersion.labelVersionId())) {
        toDeletedStructureMappings.add(structureMapping);
      }
    }

    // For each processor, the unlink runs before the link. Links for the copies are made while the
    // originals' links are removed.
    getStructureMappingProcessors().forEach(processor -> {
      processor.unlinkMappedLocations(toDeletedStructureMappings);
      processor.linkMappedLocations(newStructureMappings);
    });

    Set<StructureMappingPK> deletedStructureMappingIds = toDeletedStructureMappings.stream()
        .map(StructureMapping::getStructureMappingId)
        .collect(Collectors.toSet());
    // Deleting first frees the old keys before the copies for the new version are saved and
    // flushed.
    structureMappingRepository.deleteAllByIdInBatch(deletedStructureMappingIds);
    structureMappingRepository.saveAllAndFlush(newStructureMappings);
  }

  public void deleteByPlanVersion(Long planId, Integer latestVersionNo) {
    // delete the HDFS, Ozone, and Node mappings for the plan version
    // before the base locations are deleted
    hdfsLocationMapService.deleteByPlanVersion(planId, latestVersionNo);
    ozoneLocationMapService.deleteByPlanVersion(planId, latestVersionNo);
    nodeLocationMapService.deleteByPlanVersion(planId, latestVersionNo);

    // Base locations are removed only when the plan has exactly one version. With more versions
    // they may still be used by the other versions.
    if (planService.getVersionCount(planId) == 1) {
      baseLocationService.deleteByPlanVersion(planId, latestVersionNo);
    }
    int deleted = structureMappingRepository.deleteByPlanVersion(planId, latestVersionNo);
    log.info("Deleted {} structure mappings for plan {} version {}", deleted, planId,
        latestVersionNo);
  }

  /**
   * This maps each Hive SQL file to the target location of the structure mapping that covers the
   * file's own source location. Files whose location has no mapping are absent from the result.
   */
  public Map<HiveSQLFilePK, FSLocationPath> getMappedTargetLocations(
      Long planId, Integer planVersionNo, Set<HiveSQLFile> hiveSqlFiles) {
    Map<String, Long> sourceLocationIds = hiveSqlFiles.stream()
        .map(hiveSqlFile -> {
          if (hiveSqlFile.getPath() == null) {
            log.warn("HiveSQLFile path is null for file {}.", hiveSqlFile);
            return null;
          }
          ManagedClusterPK managedClusterId = ManagedClusterPK.builder()
              .serverId(hiveSqlFile.getServerId())
              .clusterId(hiveSqlFile.getClusterId()).build();
          Long sourceLocationId = switch (hiveSqlFile.getLocationType()) {
            case HDFS -> {
              String path = hiveSqlFile.getPath().replace("hdfs://", "");
              yield hdfsLocationService.getLocationIdByPath(managedClusterId, path);
            }
            case NODE -> {
              String path = hiveSqlFile.getPath().replace("local:", "");
              yield nodeLocationService.getLocationIdByPath(managedClusterId, path);
            }
            // Other location types yield no id. The second loop then rejects such files with
            // ValidationException.
            default -> null;
          };
          if (sourceLocationId == null) {
            log.warn("Location not found for HiveSQLFile with path {}.",
                hiveSqlFile.getPath());
            return null;
          }
          return Map.entry(hiveSqlFile.getPath(), sourceLocationId);
        })
        .filter(Objects::nonNull)
        .collect(
            Collectors.toMap(Entry::getKey, Entry::getValue));

    Map<StructureMappingPK, HiveSQLFilePK> structureMappingIds = new HashMap<>();
    for (HiveSQLFile hiveSqlFile : hiveSqlFiles) {
      if (hiveSqlFile.getPath() == null) {
        continue;
      }
      // A file with a non-null path that did not resolve to a source location fails the whole
      // call.
      if (!sourceLocationIds.containsKey(hiveSqlFile.getPath())) {
        throw new ValidationException(
            "Source location not found for HiveSQLFile with path %s".formatted(
                hiveSqlFile.getPath()));
      }
      StructureMappingRoleType sourceRoleType = switch (hiveSqlFile.getLocationType()) {
        case HDFS -> StructureMappingRoleType.HDFS_DATA;
        case NODE -> StructureMappingRoleType.NODE_DATA;
        default -> null;
      };
      Long sourceLocationId = sourceLocationIds.get(hiveSqlFile.getPath());
      structureMappingIds.put(StructureMappingPK.builder()
          .planId(planId)
          .planVersionNo(planVersionNo)
          .sourceRoleType(sourceRoleType).sourceLocationId(sourceLocationId).build(),
          hiveSqlFile.getId());
    }
    Map<HiveSQLFilePK, FSLocationPath> mappedTargetLocations = new HashMap<>();
    for (StructureMapping structureMapping : structureMappingRepository.findAllById(
        structureMappingIds.keySet())) {
      FSLocationPath fsLocationPath = switch (structureMapping.getTargetRoleType()) {
        case HDFS_DATA ->
            hdfsLocationService.getLocationPathIdByPath(structureMapping.getTargetLocationId());
        case OZONE_DATA ->
            ozoneLocationService.getLocationPathIdByPath(structureMapping.getTargetLocationId());
        case NODE_DATA ->
            nodeLocationService.getLocationPathIdByPath(structureMapping.getTargetLocationId());
        default -> null;
      };
      // Target role types other than HDFS, Ozone and Node, or a target location that cannot be
      // found, fail the whole call.
      if (fsLocationPath == null) {
        throw new ValidationException("Target location not found for structure mapping %s"
            .formatted(structureMapping.getStructureMappingId()));
      }
      mappedTargetLocations.put(
          structureMappingIds.get(structureMapping.getStructureMappingId()),
          fsLocationPath);
    }
    return mappedTargetLocations;
  }
}
