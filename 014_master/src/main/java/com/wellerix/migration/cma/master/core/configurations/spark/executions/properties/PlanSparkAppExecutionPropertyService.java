package com.wellerix.migration.cma.master.core.configurations.spark.executions.properties;

import com.wellerix.migration.cma.master.commons.clusters.ClusterProvider;
import com.wellerix.migration.cma.master.commons.configurations.spark.PlanSparkAppExecutionPropertyProvider;
import com.wellerix.migration.cma.master.commons.domain.ClusterPlatform;
import com.wellerix.migration.cma.master.commons.domain.clusters.Cluster;
import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterService;
import com.wellerix.migration.cma.master.commons.domain.clusters.endpoints.ClusterEndpoint;
import com.wellerix.migration.cma.master.commons.domain.mapping.StructureMapping;
import com.wellerix.migration.cma.master.commons.domain.mapping.StructureMappingRoleType;
import com.wellerix.migration.cma.master.commons.domain.plans.Plan;
import com.wellerix.migration.cma.master.commons.domain.plans.PlanVersionPK;
import com.wellerix.migration.cma.master.commons.domain.scan.data.StorageProtocolType;
import com.wellerix.migration.cma.master.commons.domain.scan.workload.PlanSparkAppExecution;
import com.wellerix.migration.cma.master.commons.domain.scan.workload.PlanSparkAppExecutionProperty;
import com.wellerix.migration.cma.master.commons.domain.scan.workload.SparkAppExecution;
import com.wellerix.migration.cma.master.commons.domain.scan.workload.SparkAppExecutionProperty;
import com.wellerix.migration.cma.master.commons.domain.scan.workload.SparkAppExecutionUtil;
import com.wellerix.migration.cma.master.commons.domain.scan.workload.SparkAppLocationType;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionTypes;
import com.wellerix.migration.cma.master.commons.settings.UserSettingKey;
import com.wellerix.migration.cma.master.commons.sse.EventType;
import com.wellerix.migration.cma.master.commons.sse.SseEvent;
import com.wellerix.migration.cma.master.commons.utils.FileUtils;
import com.wellerix.migration.cma.master.core.configurations.UpdateWorkloadConfiguration;
import com.wellerix.migration.cma.master.core.configurations.spark.executions.PlanSparkAppExecutionService;
import com.wellerix.migration.cma.master.core.configurations.spark.executions.properties.model.PlanSparkPropertySimpleView;
import com.wellerix.migration.cma.master.core.configurations.spark.executions.properties.model.UpdatePlanSparkAppExecutionPropertiesRequest;
import com.wellerix.migration.cma.master.core.mapping.StructureMappingService;
import com.wellerix.migration.cma.master.core.mapping.model.AddStructureMappingResult;
import com.wellerix.migration.cma.master.core.mapping.model.DeleteStructureMappingResult;
import com.wellerix.migration.cma.master.core.plans.PlanService;
import com.wellerix.migration.cma.master.core.settings.plans.PlanUserSettingService;
import com.wellerix.migration.cma.master.core.sources.scan.data.BaseLocationPath;
import com.wellerix.migration.cma.master.core.sources.scan.data.BaseLocationService;

import jakarta.annotation.Nullable;
import jakarta.validation.constraints.NotNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.annotation.Lazy;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.event.TransactionalEventListener;
import org.springframework.validation.annotation.Validated;

/**
 * Keeps plan-level copies of scanned Spark execution properties, with source endpoints and mapped
 * paths rewritten for the target. After every change it rebuilds the affected execution commands.
 */
@Validated
@RequiredArgsConstructor
@Service
public class PlanSparkAppExecutionPropertyService implements PlanSparkAppExecutionPropertyProvider {
  private static final Logger LOGGER = LoggerFactory.getLogger(PlanSparkAppExecutionPropertyService.class);
  private static final List<String> SKIP_PROPERTIES_PROCESSING = List.of("conf");
  private static final String SPARK_PROPERTY_MASTER = "master";
  private static final Pattern HDFS_FILE_PATTERN = Pattern.compile("^hdfs://(([^/:]+)(:\\d+)?)?(/.*)$");
  private static final Pattern OZONE_FILE_PATTERN = Pattern.compile("^o3fs://([^/]+)(/.*)$");
  private static final Pattern NODE_FILE_PATTERN = Pattern.compile("^file:(/.*)$");
  private static final String HDFS_FILE_PREFIX = "hdfs:";
  private static final String OZONE_FILE_PREFIX = "o3fs:";
  private static final String NODE_FILE_PREFIX = "file:";
  /**
   * The properties that are removed from the Spark application execution properties in public cloud migrations
   * when they appear before the app file.
   */
  private static final List<String> REMOVE_SPARK_PROPERTIES = List.of("principal", "keytab");
  private final PlanSparkAppExecutionPropertyRepository planSparkAppExecutionPropertyRepository;
  private final PlanService planService;
  private final PlanUserSettingService planUserSettingService;
  private final ClusterProvider clusterProvider;
  private final ApplicationEventPublisher applicationEventPublisher;
  private final BaseLocationService baseLocationService;
  private final StructureMappingService structureMappingService;

  /**
   * Injected through a lazy setter, so a proxy is supplied and the real service is resolved on
   * first call. This lets construction succeed even if that service depends back on this one.
   */
  private PlanSparkAppExecutionService planSparkAppExecutionService;

  @Autowired
  public void setPlanSparkAppExecutionService(@Lazy PlanSparkAppExecutionService planSparkAppExecutionService) {
    this.planSparkAppExecutionService = planSparkAppExecutionService;
  }

  /**
   * Get the list of Spark application execution properties by plan and execution.
   *
   * @param planId the plan ID
   * @param planVersionNo the plan version number
   * @param executionId the Spark application execution ID
   * @return the list of Spark application execution properties
   */
  public List<PlanSparkAppExecutionProperty> getPlanSparkAppExecutionProperties(Long planId, Optional<Integer> planVersionNo, String executionId) {
    // Only evaluated when no version is given, so the plan lookup is skipped otherwise.
    Supplier<Integer> planVersionNoSupplier = () -> {
      Plan plan = planService.getPlan(planId);
      return plan.getLatestVersionNo();
    };

    return planSparkAppExecutionPropertyRepository.findAllByPlanIdAndPlanVersionNoAndExecutionId(planId,
        planVersionNo.orElseGet(planVersionNoSupplier),
        executionId);
  }

  /**
   * Update the Spark application execution properties.
   *
   * @param planId the plan ID
   * @param requests the list of properties to update
   * @param updateAll whether to also update all properties of the plan with the same name and previous value
   * @return the list of updated properties
   */
  @Transactional
  public List<PlanSparkAppExecutionProperty> updatePlanSparkAppExecutionProperties(
    Long planId,
    List<UpdatePlanSparkAppExecutionPropertiesRequest> requests,
    boolean updateAll) {

    if (requests == null || requests.isEmpty()) {
      return Collections.emptyList();
    }

    List<PlanSparkAppExecutionProperty> result = new ArrayList<>();
    Plan plan = planService.getPlan(planId);

    Set<String> modifiedExecutionIds = new HashSet<>();

    for (UpdatePlanSparkAppExecutionPropertiesRequest request : requests) {
      String executionId = request.executionId();
      // Requests carry no version; edits always apply to the plan's latest version.
      Map<String, PlanSparkAppExecutionProperty> planSparkAppExecutionProperties = getPlanSparkAppExecutionProperties(
              planId,
              Optional.of(plan.getLatestVersionNo()),
              executionId)
          .stream()
          .collect(Collectors.toMap(PlanSparkAppExecutionProperty::getSequenceId, property -> property));

      for (PlanSparkPropertySimpleView view : request.properties()) {
        PlanSparkAppExecutionProperty executionProperty = planSparkAppExecutionProperties.get(view.sequenceId());
        if (executionProperty == null) {
          throw new PlanSparkAppExecutionPropertyNotFoundException(plan.getId(), executionId, view.sequenceId());
        }

        // Captured before the change so the updateAll lookup below finds the other properties that
        // still hold the old value.
        String valueBeforeModify = executionProperty.getPropertyValue();
        if (!view.value().equals(executionProperty.getPropertyValue())) {
          executionProperty.setPropertyValue(view.value());
          result.add(executionProperty);
        }

        // Runs even when the value did not change. The lookup also returns the requested property
        // itself, and properties changed this way are not added to the returned list.
        if (updateAll) {
          List<PlanSparkAppExecutionProperty> properties =
              planSparkAppExecutionPropertyRepository.findAllByPlanIdAndPlanVersionNoAndPropertyNameAndPropertyValue(
                      plan.getId(),
                      plan.getLatestVersionNo(),
                      view.name(),
                      valueBeforeModify);

          for (PlanSparkAppExecutionProperty p : properties) {
            p.setPropertyValue(view.value());
            modifiedExecutionIds.add(p.getExecutionId());
          }
        }

        // Added even when nothing changed, so the command of every requested execution is rebuilt.
        modifiedExecutionIds.add(executionId);
      }
    }

    // Called once after all requests so each execution's command is rebuilt a single time, even
    // when it was touched by several requests.
    planSparkAppExecutionService.saveTransitionExecutionCommandsFromProperties(plan.getId(), modifiedExecutionIds);

    return result;
  }

  /**
   * Create the Spark application execution properties for the plan from the provided Spark application executions.
   * Source cluster endpoints and mapped paths in the property values are replaced with their target counterparts.
   *
   * @param plan the plan
   * @param sparkAppExecutions the list of Spark application executions
   */
  public void createPlanSparkAppExecutionProperties(Plan plan, Collection<SparkAppExecution> sparkAppExecutions) {
    // sort endpoints by value length, longest first, so longer values are replaced before shorter ones
    List<ClusterEndpoint> sourceEndpoints = clusterProvider.getCluster(plan.getSourceServerId(), plan.getSourceClusterId())
        .getClusterEndpoints()
        .stream()
        .sorted(Comparator.comparingInt((ClusterEndpoint e) -> e.getEndpointValue().length()).reversed())
        .toList();

    Cluster targetCluster = clusterProvider.getCluster(plan.getTargetServerId(), plan.getTargetClusterId());

    // Collected into a set, so properties equal across executions are kept once.
    Set<SparkAppExecutionProperty> sparkAppExecutionProperties = sparkAppExecutions.stream()
        .flatMap(se -> se.getSparkAppExecutionProperties().stream())
        .collect(Collectors.toSet());

    if (TransitionTypes.isPublicCloudMigration(plan.getType())) {
      // Mutates the set in place; the returned set is the same instance, so ignoring it is
      // intentional.
      filterSparkProperties(sparkAppExecutionProperties);
    }

    // get all unique source paths from executions
    Set<String> sourcePaths = sparkAppExecutionProperties.stream()
        .filter(p -> p.getLocationType() == SparkAppLocationType.HDFS ||
                     p.getLocationType() == SparkAppLocationType.OZONE ||
                     p.getLocationType() == SparkAppLocationType.NODE)
        .map(p -> extractPathFromOriginalValue(p.getPropertyValue()))
        .filter(path -> path != null && !path.isEmpty())
        .collect(Collectors.toSet());

    // get existing structure mappings for these source paths
    Map<String, BaseLocationPath> sourceToTargetPathMapping = sourcePaths.isEmpty() ? Map.of() : getExistingSourceToTargetPathMappingsForPaths(plan, sourcePaths);

    // Determine target cloud storage prefix and cluster platform
    Optional<String> targetCloudStoragePrefix = TransitionTypes.isPublicCloudMigration(plan.getType())
        ? Optional.of(getTargetCloudStorage(plan.getId()))
        : Optional.empty();
    ClusterPlatform targetClusterPlatform = ClusterPlatform.getClusterPlatform(plan.getTarget().getCluster().getClusterPlatform());

    // Process each property and determine its location type and value
    Map<SparkAppExecutionProperty, PropertyProcessingResult> processedProperties =
      sparkAppExecutionProperties.stream()
        .map(p -> Map.entry(
            p,
            processPropertyWithLocationType(
                p,
                sourceEndpoints,
                targetCluster,
                sourceToTargetPathMapping,
                targetCloudStoragePrefix,
                targetClusterPlatform)))
        .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));

    // Create PlanSparkAppExecutionProperty with determined location types
    createPlanSparkAppExecutionPropertiesWithLocationType(plan, processedProperties);
  }

  /**
   * Get existing structure mappings for the specified source paths and return source-to-target path mapping.
   * This method queries StructureMappingService to find mappings for the given source paths.
   *
   * @param plan the plan
   * @param sourcePaths set of source paths to find mappings for
   * @return map of source path to target location path
   */
  private Map<String, BaseLocationPath> getExistingSourceToTargetPathMappingsForPaths(Plan plan, Set<String> sourcePaths) {
    if (sourcePaths.isEmpty()) {
      return Map.of();
    }

    // query structure mappings from StructureMappingService for the given source paths
    List<StructureMapping> allMappings = structureMappingService.getStructureMappingsBySourcePaths(
        plan.getId(),
        Optional.of(plan.getLatestVersionNo()),
        sourcePaths);

    // With no stored mappings every path property is later cleared to "".
    if (allMappings.isEmpty()) {
      return Map.of();
    }

    // convert StructureMapping to AddStructureMappingResult format for getSourceToTargetPathMapping method
    List<AddStructureMappingResult> addStructureMappingResults = allMappings.stream()
        .map(mapping -> AddStructureMappingResult.builder()
            .sourceLocationId(mapping.getSourceLocationId())
            .sourceRoleType(mapping.getSourceRoleType())
            .targetLocationId(mapping.getTargetLocationId())
            .targetRoleType(mapping.getTargetRoleType())
            .build())
        .toList();

    return getSourceToTargetPathMapping(addStructureMappingResults);
  }

  /**
   * Update the Spark application execution property values for newly added Structure Mappings.
   * This method updates existing PlanSparkAppExecutionProperty values where the path in the original value
   * equals the source path from the added mapping, replacing it with the corresponding target path.
   *
   * @param planVersionPK the plan version primary key
   * @param addedMappings the list of newly added structure mappings
   */
  private void updatePlanSparkAppExecutionPropertyValues(PlanVersionPK planVersionPK, List<AddStructureMappingResult> addedMappings) {
    // get all PlanSparkAppExecutionProperty with locationType in (HDFS, OZONE, NODE) for the given planVersionPK
    List<PlanSparkAppExecutionProperty> planSparkProperties = planSparkAppExecutionPropertyRepository
        .findAllByPlanIdAndPlanVersionNoAndLocationTypeIn(
            planVersionPK.getPlanId(),
            planVersionPK.getPlanVersionNo(),
            Set.of(SparkAppLocationType.HDFS, SparkAppLocationType.OZONE, SparkAppLocationType.NODE));

    if (planSparkProperties.isEmpty()) {
      return;
    }

    // build mapping of source path -> target path from added mappings
    Map<String, BaseLocationPath> sourceToTargetPathMapping = getSourceToTargetPathMapping(addedMappings);

    Set<String> modifiedExecutionIds = new HashSet<>();

    // get current plan for target cluster information
    Plan plan = planService.getPlan(planVersionPK.getPlanId());
    Optional<String> targetCloudStoragePrefix = TransitionTypes.isPublicCloudMigration(plan.getType())
        ? Optional.of(getTargetCloudStorage(plan.getId()))
        : Optional.empty();
    ClusterPlatform targetClusterPlatform = ClusterPlatform.getClusterPlatform(plan.getTarget().getCluster().getClusterPlatform());
    // Used only in the public cloud branch, where the target type follows the platform rather than
    // the mapping.
    SparkAppLocationType targetStorageType =
        SparkAppLocationType.getDefaultSparkAppLocationTypeByClusterPlatform(targetClusterPlatform);

    // process each PlanSparkAppExecutionProperty
    for (PlanSparkAppExecutionProperty planProperty : planSparkProperties) {
      // get the original SparkAppExecutionProperty to access the original value
      SparkAppExecutionProperty sparkProperty = planProperty.getSparkAppExecutionProperty();
      // Without the scanned property there is no original value to recompute from, so the row is
      // left as it is.
      if (sparkProperty == null) {
        continue;
      }

      // Paths are always recomputed from the originally scanned value, not the current plan value.
      // Any value the user edited by hand is overwritten when its path matches a new mapping.
      String originalValue = sparkProperty.getPropertyValue();
      if (originalValue == null) {
        continue;
      }

      // extract the path from the original value based on URI format
      String extractedPath = extractPathFromOriginalValue(originalValue);
      if (extractedPath == null) {
        continue;
      }

      // find the source path in the mapping that exactly matches the extracted path
      Optional<Map.Entry<String, BaseLocationPath>> mappingOptional =
          sourceToTargetPathMapping.entrySet().stream()
            .filter(sourceMappingEntry -> extractedPath.equals(sourceMappingEntry.getKey()))
            .findFirst();
      if (mappingOptional.isEmpty()) {
        // we only replace file path exactly matched with source path
        continue;
      }

      String mappingSourcePath = mappingOptional.get().getKey();
      BaseLocationPath mappingTarget = mappingOptional.get().getValue();

      // update the PlanSparkAppExecutionProperty with the new target path
      if (targetCloudStoragePrefix.isPresent()) {
        planProperty.setPropertyValue(
            targetCloudStoragePrefix.get() +
            extractedPath.replaceFirst(Pattern.quote(mappingSourcePath), Matcher.quoteReplacement(mappingTarget.path())));
        planProperty.setLocationType(targetStorageType);
      } else {
        // Uses the target's full filesystem path. If the target protocol is none of the three
        // handled types, the location type is left unchanged.
        planProperty.setPropertyValue(extractedPath.replaceFirst(Pattern.quote(mappingSourcePath), Matcher.quoteReplacement(mappingTarget.getFsPath())));
        // update location type based on target location's storage protocol type
        if (mappingTarget.storageProtocolType() == StorageProtocolType.HDFS) {
          planProperty.setLocationType(SparkAppLocationType.HDFS);
        } else if (mappingTarget.storageProtocolType() == StorageProtocolType.O3FS) {
          planProperty.setLocationType(SparkAppLocationType.OZONE);
        } else if (mappingTarget.storageProtocolType() == StorageProtocolType.NODE) {
          planProperty.setLocationType(SparkAppLocationType.NODE);
        }
      }

      modifiedExecutionIds.add(planProperty.getExecutionId());
    }

    // save all the modified properties
    planSparkAppExecutionPropertyRepository.saveAll(planSparkProperties);

    // update transition execution commands for modified executions
    if (!modifiedExecutionIds.isEmpty()) {
      planSparkAppExecutionService.saveTransitionExecutionCommandsFromProperties(planVersionPK.getPlanId(), modifiedExecutionIds);
      applicationEventPublisher.publishEvent(
          SseEvent.builder()
              .source(this)
              .eventType(EventType.SPARK_WORKLOADS_UPDATED)
              .payload(planVersionPK.getPlanId())
              .build());
    }
  }

  /**
   * Extract the path from the original Spark application execution property value based on URI format.
   *
   * @param originalValue the original Spark application execution property value
   * @return the extracted path or null if not matched
   */
  @Nullable
  private String extractPathFromOriginalValue(String originalValue) {
    String extractedPath = null;
    // Null or empty input yields null, which callers treat as "not a path".
    if (StringUtils.isEmpty(originalValue)) {
      return extractedPath;
    }

    if (originalValue.startsWith(HDFS_FILE_PREFIX)) {
      Matcher matcher = HDFS_FILE_PATTERN.matcher(originalValue);
      if (matcher.matches()) {
        extractedPath = matcher.group(4);
      }
    } else if (originalValue.startsWith(OZONE_FILE_PREFIX)) {
      Matcher matcher = OZONE_FILE_PATTERN.matcher(originalValue);
      if (matcher.matches()) {
        extractedPath = matcher.group(2);
      }
    } else if (originalValue.startsWith(NODE_FILE_PREFIX)) {
      Matcher matcher = NODE_FILE_PATTERN.matcher(originalValue);
      if (matcher.matches()) {
        extractedPath = matcher.group(1);
      }
    }

    return extractedPath;
  }

  /**
   * Build source-to-target path mapping from the list of added mapping results.
   * This method retrieves BaseLocation details for both source and target locations from the mapping results.
   * Only mappings where sourceRoleType is HDFS_DATA, OZONE_DATA or NODE_DATA will be included.
   * Only mappings where targetRoleType is HDFS_DATA, OZONE_DATA or NODE_DATA will be included.
   *
   * @param addedMappings the list of newly added structure mappings
   * @return a map from source path to the target BaseLocationPath
   */
  private Map<String, BaseLocationPath> getSourceToTargetPathMapping(List<AddStructureMappingResult> addedMappings) {
    // A later mapping with the same source path replaces an earlier one.
    Map<String, BaseLocationPath> sourceToTargetPathMapping = new HashMap<>();

    // filter added mappings only where source and target role types are HDFS_DATA, OZONE_DATA or NODE_DATA
    List<AddStructureMappingResult> validMappings = addedMappings.stream()
        .filter(mapping -> StructureMappingRoleType.HDFS_DATA.equals(mapping.sourceRoleType()) ||
                          StructureMappingRoleType.OZONE_DATA.equals(mapping.sourceRoleType()) ||
                          StructureMappingRoleType.NODE_DATA.equals(mapping.sourceRoleType()))
        .filter(mapping -> StructureMappingRoleType.HDFS_DATA.equals(mapping.targetRoleType()) ||
                          StructureMappingRoleType.OZONE_DATA.equals(mapping.targetRoleType()) ||
                          StructureMappingRoleType.NODE_DATA.equals(mapping.targetRoleType()))
        .toList();

    if (validMappings.isEmpty()) {
      return sourceToTargetPathMapping;
    }

    // get source location IDs for the valid added mappings
    List<Long> sourceLocationIds = validMappings.stream()
        .map(AddStructureMappingResult::sourceLocationId)
        .distinct()
        .toList();

    // get target location IDs for the valid added mappings
    List<Long> targetLocationIds = validMappings.stream()
        .map(AddStructureMappingResult::targetLocationId)
        .distinct()
        .toList();

    // get source and target location details in batch
    Map<Long, BaseLocationPath> sourceLocationsById = baseLocationService.getLocationPathsByIds(sourceLocationIds);
    Map<Long, BaseLocationPath> targetLocationsById = baseLocationService.getLocationPathsByIds(targetLocationIds);

    // build mapping from source path to target path
    for (AddStructureMappingResult addedMapping : validMappings) {
      BaseLocationPath sourceLocation = sourceLocationsById.get(addedMapping.sourceLocationId());
      BaseLocationPath targetLocation = targetLocationsById.get(addedMapping.targetLocationId());

      // Mappings whose source or target location cannot be resolved are dropped silently.
      if (sourceLocation != null && targetLocation != null) {
        sourceToTargetPathMapping.put(sourceLocation.path(), targetLocation);
      }
    }

    return sourceToTargetPathMapping;
  }

  /**
   * Delete the Spark application execution property values for deleted Structure Mappings.
   * This method clears existing PlanSparkAppExecutionProperty values where the path in the original value
   * starts with a source path from the deleted mappings.
   *
   * @param planVersionPK the plan version primary key
   * @param deletedMappings the list of deleted structure mappings
   */
  private void deletePlanSparkAppExecutionPropertyValues(PlanVersionPK planVersionPK, List<DeleteStructureMappingResult> deletedMappings) {
    // get all PlanSparkAppExecutionProperty with locationType in (HDFS, OZONE, NODE) for the given planVersionPK
    List<PlanSparkAppExecutionProperty> planSparkProperties = planSparkAppExecutionPropertyRepository
        .findAllByPlanIdAndPlanVersionNoAndLocationTypeIn(
            planVersionPK.getPlanId(),
            planVersionPK.getPlanVersionNo(),
            Set.of(SparkAppLocationType.HDFS, SparkAppLocationType.OZONE, SparkAppLocationType.NODE));

    if (planSparkProperties.isEmpty()) {
      return;
    }

    // build list of source paths from deleted mappings
    List<String> deletedPaths = getPathsFromDeletedMappings(deletedMappings);

    Set<String> modifiedExecutionIds = new HashSet<>();

    // process each PlanSparkAppExecutionProperty
    for (PlanSparkAppExecutionProperty planProperty : planSparkProperties) {
      // get the original SparkAppExecutionProperty to access the original value
      SparkAppExecutionProperty sparkProperty = planProperty.getSparkAppExecutionProperty();
      if (sparkProperty == null) {
        continue;
      }

      String originalValue = sparkProperty.getPropertyValue();
      if (originalValue == null) {
        continue;
      }

      String extractedPath = extractPathFromOriginalValue(originalValue);
      if (extractedPath == null) {
        continue;
      }

      // check if extractedPath starts with any of the deleted paths
      boolean matchFound = deletedPaths.stream()
          .anyMatch(deletedPath -> FileUtils.isSameOrUnderPath(extractedPath, deletedPath));
      if (!matchFound) {
        continue;
      }

      // if match found, set the property value to empty string
      planProperty.setPropertyValue("");

      modifiedExecutionIds.add(planProperty.getExecutionId());
    }

    // save all the modified properties
    planSparkAppExecutionPropertyRepository.saveAll(planSparkProperties);

    // update transition execution commands for modified executions
    if (!modifiedExecutionIds.isEmpty()) {
      planSparkAppExecutionService.saveTransitionExecutionCommandsFromProperties(planVersionPK.getPlanId(), modifiedExecutionIds);
      applicationEventPublisher.publishEvent(
          SseEvent.builder()
              .source(this)
              .eventType(EventType.SPARK_WORKLOADS_UPDATED)
              .payload(planVersionPK.getPlanId())
              .build());
    }
  }

  /**
   * Get the source paths of the deleted mapping results.
   * Only mappings where sourceRoleType is HDFS_DATA, OZONE_DATA or NODE_DATA will be included.
   *
   * @param deletedMappings the list of deleted structure mappings
   * @return a list of source paths
   */
  private List<String> getPathsFromDeletedMappings(List<DeleteStructureMappingResult> deletedMappings) {
    // Only the source role type is checked for deletions; any source data location is enough.
    List<Long> sourceLocationIds = deletedMappings.stream()
        .filter(mapping -> StructureMappingRoleType.HDFS_DATA.equals(mapping.sourceRoleType()) ||
                           StructureMappingRoleType.OZONE_DATA.equals(mapping.sourceRoleType()) ||
                           StructureMappingRoleType.NODE_DATA.equals(mapping.sourceRoleType()))
        .map(DeleteStructureMappingResult::sourceLocationId)
        .distinct()
        .toList();

    if (sourceLocationIds.isEmpty()) {
      return List.of();
    }

    return baseLocationService.getLocationPathsListByIds(sourceLocationIds)
        .stream()
        .map(BaseLocationPath::path)
        .toList();
  }

  private String getTargetCloudStorage(Long planId) {
    // try get the hdfs target cloud storage base path from plan user settings
    Object cloudStorageBucketObject = planUserSettingService.getUserSettingValue(
          planId,
          UserSettingKey.HDFS_TARGET_CLOUD_STORAGE_BASE_PATH.getValue());
    // A missing setting becomes "", never null.
    return cloudStorageBucketObject == null ? "" : cloudStorageBucketObject.toString();
  }

  private Set<SparkAppExecutionProperty> filterSparkProperties(Set<SparkAppExecutionProperty> sparkAppExecutionProperties) {
    // remove the properties listed in REMOVE_SPARK_PROPERTIES that appear before the app file of the same execution
    Map<String, Integer> appIndexByExecutionId = sparkAppExecutionProperties.stream()
      .filter(p -> "app_file".equals(p.getPropertyName()))
      .collect(Collectors.toMap(SparkAppExecutionProperty::getExecutionId, p -> Integer.parseInt(p.getSequenceId()), (a, b) -> a));
    if (appIndexByExecutionId.isEmpty()) {
      throw new IllegalStateException("Missing app-name");
    }
    List<SparkAppExecutionProperty> toBeRemoved = sparkAppExecutionProperties.stream()
      .filter(p -> REMOVE_SPARK_PROPERTIES.contains(p.getPropertyName())
          && appIndexByExecutionId.containsKey(p.getExecutionId())
          && Integer.parseInt(p.getSequenceId()) < appIndexByExecutionId.get(p.getExecutionId()))
      .toList();
    toBeRemoved.forEach(sparkAppExecutionProperties::remove);
    return sparkAppExecutionProperties;
  }

  private PropertyProcessingResult processPropertyWithLocationType(
      SparkAppExecutionProperty property,
      List<ClusterEndpoint> sourceEndpoints,
      Cluster targetCluster,
      Map<String, BaseLocationPath> sourceToTargetPathMapping,
      Optional<String> targetCloudStoragePrefix,
      ClusterPlatform targetClusterPlatform) {

    String propertyName = property.getPropertyName();
    String originalValue = property.getPropertyValue();

    // skip properties that don't need processing
    if (SKIP_PROPERTIES_PROCESSING.contains(propertyName)) {
      // "conf" values are kept verbatim, including their location type.
      return new PropertyProcessingResult(originalValue, property.getLocationType());
    }

    List<ClusterService> targetClusterServices = targetCluster.getServices();

    // handle master property specially
    if (SPARK_PROPERTY_MASTER.equals(propertyName)) {
      // Kubernetes masters are kept as they are. Any other master becomes "yarn" when the target
      // runs YARN; if it does not, the value falls through to normal processing below.
      if (originalValue.toLowerCase().startsWith("k8s://")) {
        return new PropertyProcessingResult(originalValue, property.getLocationType());
      } else if (targetClusterServices.stream().anyMatch(service -> "YARN".equalsIgnoreCase(service.getServiceType()))) {
        return new PropertyProcessingResult("yarn", property.getLocationType());
      }
    }

    List<ClusterEndpoint> targetEndpoints = targetCluster.getClusterEndpoints();

    // Determine processing based on locationType if available
    SparkAppLocationType locationType = property.getLocationType();

    // With no location type the value is treated as free text, and only endpoint strings are
    // replaced; the result keeps a null location type.
    if (locationType == null) {
      // locationType is null, treat as NOT_PATH type - process as non-path property
      String processedValue = processNotPathProperty(originalValue, sourceEndpoints, targetEndpoints);
      return new PropertyProcessingResult(processedValue, null);
    } else {
      // locationType is not null, process as location-aware property
      return processPathPropertyWithLocationType(
          originalValue,
          locationType,
          sourceToTargetPathMapping,
          targetCloudStoragePrefix,
          targetClusterPlatform);
    }
  }

  /**
   * For the Spark application execution property values that are paths, replace the mapped source path
   * with the corresponding target path and determine the target location type.
   *
   * @param originalPath original Spark application execution property value
   * @param locationType location type of the property
   * @param sourceToTargetPathMapping map of source path to target location path
   * @param targetCloudStoragePrefix target cloud storage prefix for public cloud migrations
   * @param targetClusterPlatform target cluster platform
   * @return processed property value with its location type
   */
  private PropertyProcessingResult processPathPropertyWithLocationType(
      String originalPath,
      @NotNull SparkAppLocationType locationType,
      Map<String, BaseLocationPath> sourceToTargetPathMapping,
      Optional<String> targetCloudStoragePrefix,
      ClusterPlatform targetClusterPlatform) {

    // only process HDFS, OZONE and Node related properties
    if (locationType != SparkAppLocationType.HDFS
        && locationType != SparkAppLocationType.OZONE
        && locationType != SparkAppLocationType.NODE) {
      // Other location types pass through unchanged.
      return new PropertyProcessingResult(originalPath, locationType);
    }

    // HDFS, Ozone and node values are cleared whenever no mapping exists, because a source path
    // would be invalid on the target.
    if (sourceToTargetPathMapping.isEmpty()) {
      // clear the property value since there is no path mapping
      return new PropertyProcessingResult("", locationType);
    }

    // extract the path from the original property value based on URI format
    String extractedPath = extractPathFromOriginalValue(originalPath);
    // Unparseable values are cleared for the same reason.
    if (extractedPath == null) {
      // set the path as empty if unable to extract as path
      return new PropertyProcessingResult("", locationType);
    }

    // find matching source path in the mapping
    Optional<Map.Entry<String, BaseLocationPath>> mappingOptional = sourceToTargetPathMapping.entrySet().stream()
        .filter(sourceMappingEntry -> FileUtils.isSameOrUnderPath(extractedPath, sourceMappingEntry.getKey()))
        .max(Comparator.comparingInt((Map.Entry<String, BaseLocationPath> e) -> e.getKey().length()));

    // No mapped prefix covers this path, so it is cleared.
    if (mappingOptional.isEmpty()) {
      // set the path as empty if there is no mapping for this path
      return new PropertyProcessingResult("", locationType);
    }

    String mappingSourcePath = mappingOptional.get().getKey();
    BaseLocationPath mappingTarget = mappingOptional.get().getValue();

    // replace the path and determine target location type
    if (targetCloudStoragePrefix.isPresent()) {
      String transformedPath = targetCloudStoragePrefix.get() +
          extractedPath.replaceFirst(Pattern.quote(mappingSourcePath), Matcher.quoteReplacement(mappingTarget.path()));
      SparkAppLocationType targetStorageType =
          SparkAppLocationType.getDefaultSparkAppLocationTypeByClusterPlatform(targetClusterPlatform);
      return new PropertyProcessingResult(transformedPath, targetStorageType);
    } else {
      String transformedPath = extractedPath.replaceFirst(Pattern.quote(mappingSourcePath), Matcher.quoteReplacement(mappingTarget.getFsPath()));
      SparkAppLocationType targetLocationType;
      if (mappingTarget.storageProtocolType() == StorageProtocolType.HDFS) {
        targetLocationType = SparkAppLocationType.HDFS;
      } else if (mappingTarget.storageProtocolType() == StorageProtocolType.O3FS) {
        targetLocationType = SparkAppLocationType.OZONE;
      } else if (mappingTarget.storageProtocolType() == StorageProtocolType.NODE) {
        targetLocationType = SparkAppLocationType.NODE;
      } else {
        // Unknown target protocol: keep the source location type.
        targetLocationType = locationType;
      }
      return new PropertyProcessingResult(transformedPath, targetLocationType);
    }
  }

  /**
   * For the Spark application execution property values that are NOT paths, replace the source cluster
   * endpoints with the corresponding target cluster endpoints.
   *
   * @param originalValue original Spark application execution property value
   * @param sourceEndpoints list of source cluster endpoints
   * @param targetEndpoints list of target cluster endpoints
   * @return processed property value with endpoints replaced
   */
  private String processNotPathProperty(
      String originalValue,
      List<ClusterEndpoint> sourceEndpoints,
      List<ClusterEndpoint> targetEndpoints) {
    for (ClusterEndpoint sourceClusterEndpoint : sourceEndpoints) {
      List<String> targetEndpointValues = targetEndpoints.stream()
          .filter(targetClusterEndpoint -> targetClusterEndpoint.getName().equalsIgnoreCase(sourceClusterEndpoint.getName()))
          .map(ClusterEndpoint::getEndpointValue)
          .toList();
      // Endpoints with no same-named target endpoint are left in the value.
      if (targetEndpointValues.isEmpty()) {
        continue;
      }

      String sourceEndpointValue = sourceClusterEndpoint.getEndpointValue();
      if (originalValue.contains(sourceEndpointValue)) {
        // Source endpoints are spread over same-named target endpoints by order id modulo the
        // number of matches. For example, order id 3 with two target values picks index 1.
        String targetEndpointValue = targetEndpointValues.get(sourceClusterEndpoint.getOrderId().intValue() % targetEndpointValues.size());
        originalValue = originalValue.replace(sourceEndpointValue, targetEndpointValue);
      }
    }

    return originalValue;
  }

  /**
   * Create PlanSparkAppExecutionProperty with determined location types.
   */
  private List<PlanSparkAppExecutionProperty> createPlanSparkAppExecutionPropertiesWithLocationType(
      Plan plan,
      Map<SparkAppExecutionProperty, PropertyProcessingResult> processedProperties) {
    // Flushed immediately so the new rows are written within this call rather than at commit.
    return planSparkAppExecutionPropertyRepository.saveAllAndFlush(
        processedProperties.entrySet().stream().map(entry -> {
          SparkAppExecutionProperty property = entry.getKey();
          PropertyProcessingResult result = entry.getValue();
          return PlanSparkAppExecutionProperty.builder()
              .planId(plan.getId())
              .planVersionNo(plan.getLatestVersionNo())
              .sequenceId(property.getSequenceId())
              .executionId(property.getExecutionId())
              .clusterId(property.getClusterId())
              .serverId(property.getServerId())
              .propertyName(property.getPropertyName())
              .propertyValue(result.value())
              .locationType(result.locationType())
              .build();
        }).collect(Collectors.toSet()));
  }

  public static String getExecutionCommandFromProperties(PlanSparkAppExecution planSparkAppExecution) {
    final Set<PlanSparkAppExecutionProperty> sparkAppExecutionProperties = planSparkAppExecution.getPlanSparkAppExecutionProperties();
    // No properties yields an empty command rather than the stored one.
    if (sparkAppExecutionProperties == null) {
      return "";
    }

    // Sequence ids must be integers; they order the arguments when the command is rebuilt.
    List<SparkAppExecutionUtil.SparkProperty> properties = sparkAppExecutionProperties.stream()
        .map(p -> SparkAppExecutionUtil.SparkProperty.builder()
            .name(p.getPropertyName())
            .value(p.getPropertyValue())
            .sequenceId(Integer.parseInt(p.getSequenceId()))
            .build())
        .toList();

    return SparkAppExecutionUtil.getExecutionCommandFromProperties(planSparkAppExecution.getExecutionCommand(), properties);
  }

  /**
   * Listen to the UpdateWorkloadConfiguration event and update the related PlanSparkAppExecution properties
   * for the added and deleted structure mappings.
   *
   * @param updateWorkloadConfiguration the event object - UpdateWorkloadConfiguration
   */
  @Async
  @TransactionalEventListener
  @Transactional(propagation = Propagation.REQUIRES_NEW)
  public void refreshConfigPropertiesEvent(UpdateWorkloadConfiguration updateWorkloadConfiguration) {
    LOGGER.info("Reload Spark app properties on mapping update");
    // Additions are applied before deletions; both run when the event carries both.
    if (updateWorkloadConfiguration.getAddedMappings() != null && !updateWorkloadConfiguration.getAddedMappings().isEmpty()) {
      // invoke the method to update spark app properties
      updatePlanSparkAppExecutionPropertyValues(updateWorkloadConfiguration.getPlanVersionPK(), updateWorkloadConfiguration.getAddedMappings());
    }

    if (updateWorkloadConfiguration.getDeletedMappings() != null && !updateWorkloadConfiguration.getDeletedMappings().isEmpty()) {
      // invoke the method to delete spark app properties
      deletePlanSparkAppExecutionPropertyValues(updateWorkloadConfiguration.getPlanVersionPK(), updateWorkloadConfiguration.getDeletedMappings());
    }
  }

  /**
   * Internal record to hold the result of property processing with location type.
   */
  private record PropertyProcessingResult(String value, SparkAppLocationType locationType) {}
}
