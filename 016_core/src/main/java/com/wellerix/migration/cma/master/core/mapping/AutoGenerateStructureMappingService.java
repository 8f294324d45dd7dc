/*
 * Generates structure mappings for a plan from plan labels, pairing each label's root data
 * locations with a target path. For each auto-mapping request it first resolves and checks the
 * target base path, which must be /volume/bucket for Ozone targets. It then merges the labels
 * selected by name and by id. For each label it asks the RM policy provider for relative root
 * locations of the label's latest version, taking the plan's existing mappings for the same role
 * pair into account. The resulting requests are de-duplicated in a Set and saved in one
 * transaction with status AUTO_MAPPED.
 */
package com.wellerix.migration.cma.master.core.mapping;

import com.wellerix.migration.cma.master.commons.domain.label.LabelVersion;
import com.wellerix.migration.cma.master.commons.domain.label.PlanLabel;
import com.wellerix.migration.cma.master.commons.domain.mapping.MappingStatus;
import com.wellerix.migration.cma.master.commons.domain.mapping.StructureMapping;
import com.wellerix.migration.cma.master.commons.domain.mapping.StructureMappingRoleType;
import com.wellerix.migration.cma.master.commons.domain.plans.Plan;
import com.wellerix.migration.cma.master.commons.domain.scan.data.BaseLocation;
import com.wellerix.migration.cma.master.commons.domain.scan.data.HdfsLocation;
import com.wellerix.migration.cma.master.commons.domain.scan.data.OzoneLocation;
import com.wellerix.migration.cma.master.commons.exceptions.ValidationException;
import com.wellerix.migration.cma.master.commons.replicationmanager.RMPolicyProvider;
import com.wellerix.migration.cma.master.core.labels.plans.PlanLabelService;
import com.wellerix.migration.cma.master.core.mapping.model.AutoGenerateStructureMappingRequest;
import com.wellerix.migration.cma.master.core.mapping.model.CreateStructureMappingRequests;
import com.wellerix.migration.cma.master.core.mapping.model.NewStructureMappingRequest;
import com.wellerix.migration.cma.master.core.plans.PlanService;
import com.wellerix.migration.cma.master.core.sources.scan.data.DataLocationPath;
import com.wellerix.migration.cma.master.core.sources.scan.data.hdfs.HdfsLocationPath;
import com.wellerix.migration.cma.master.core.sources.scan.data.ozone.OzoneLocationPath;
import com.wellerix.migration.cma.master.core.sources.scan.data.ozone.bucketnamespace.BucketNamespaceService;

import jakarta.validation.constraints.NotNull;

import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.validation.annotation.Validated;

@Slf4j
@Service
@Validated
@RequiredArgsConstructor
public class AutoGenerateStructureMappingService {
    private final StructureMappingService structureMappingService;
    private final RMPolicyProvider rmpolicyProvider;
    private final PlanLabelService planLabelService;
    private final BucketNamespaceService bucketNamespaceService;
    private final PlanService planService;

    /**
     * Returns an empty list without touching storage when there are no requests, or when none of
     * them yields a mapping; otherwise it returns whatever createStructureMappings saves.
     */
    @Transactional
    public List<StructureMapping> autoGenerateStructureMappings(@NotNull Long planId, @NotNull AutoGenerateStructureMappingRequest request) {
        if (CollectionUtils.isEmpty(request.mappingRequests())) {
            log.info("No auto-generate structure mapping requests provided for plan id: {}, skipping auto-generate.", planId);
            return Collections.emptyList();
        }

        var newStructureMappingRequests = createNewStructureMappingRequests(planId, request.mappingRequests());

        if (CollectionUtils.isEmpty(newStructureMappingRequests)) {
            log.info("No new structure mappings generated for plan id: {}, skipping save.", planId);
            return Collections.emptyList();
        }

        log.info("Auto-generated {} new structure mappings for plan id: {}", newStructureMappingRequests.size(), planId);

        var saveStructureMappingRequest = CreateStructureMappingRequests.builder()
                .newMappingRequests(List.copyOf(newStructureMappingRequests))
                .build();
        return structureMappingService.createStructureMappings(planId, saveStructureMappingRequest, MappingStatus.AUTO_MAPPED);
    }

    /**
     * Loads the plan once up front, because the Ozone target check needs its target managed
     * cluster id.
     */
    private Set<NewStructureMappingRequest> createNewStructureMappingRequests(Long planId, List<AutoGenerateStructureMappingRequest.AutoMappingRequest> autoMappingRequests) {
        Plan plan = planService.getPlan(planId);

        Set<NewStructureMappingRequest> newStructureMappingRequests = new HashSet<>();

        // Process each auto-mapping request
        for (AutoGenerateStructureMappingRequest.AutoMappingRequest request : autoMappingRequests) {
            // A request is skipped only when both label lists are empty; if either list has
            // entries, the request is processed.
            if (CollectionUtils.isEmpty(request.selectedLabelIds()) && CollectionUtils.isEmpty(request.selectedLabelNames())) {
                log.info("No labels provided for auto-generate structure mappings for plan id: {}, skipping auto-generate.", planId);
                continue;
            }

            // Default a missing target base path to empty
            String targetBasePath = Optional.ofNullable(request.targetBasePath()).orElse("");

            // Validate target base path if target role type is OZONE
            if (request.targetRoleType() == StructureMappingRoleType.OZONE_DATA) {
                // An empty base path, whether defaulted from null or given blank, is rejected for
                // Ozone targets, as is the root "/".
                if (targetBasePath.isBlank() || targetBasePath.equals("/")) {
                    throw new ValidationException("Target base path must be specified for OZONE_DATA target role type.");
                }
                var path = Path.of(targetBasePath);
                // Example: "/vol1/bucketA" has two name elements and passes; "/vol1" has one and
                // "/vol1/b/c" has three, and both are rejected. "vol1/bucketA" without a leading
                // slash also has two elements.
                if (path.getNameCount() != 2) {
                    throw new ValidationException("Target base path must be in the format of /volume/bucket for OZONE_DATA target role type.");
                }

                String volumeName = path.getName(0).toString();
                String bucketName = path.getName(1).toString();
                // The returned bucket id is not used here; the call is made only for the lookup of
                // that volume and bucket on the plan's target cluster.
                bucketNamespaceService.getBucketIdByVolumeNameAndBucketName(plan.getTargetManagedClusterId(), volumeName, bucketName);
            }

            // Get selected labels by name and id to overcome potential overlapping
            Set<PlanLabel> planLabels = Stream.concat(
                    planLabelService.getLabelByNameList(planId, request.selectedLabelNames()).stream(),
                    planLabelService.getLabelByIdList(planId, request.selectedLabelIds()).stream()
            ).collect(Collectors.toSet());

            // Process each selected label
            for (var planLabel : planLabels) {
                log.debug("Selected label for auto-generate structure mappings: id={}, name={}", planLabel.getId(), planLabel.getName());

                // Collect relative root locations for the selected label
                var rootLocationPaths = collectStructureLocationPaths(planLabel, request.sourceRoleType(), request.targetRoleType());

                // This map is filled only for Ozone sources, because only OzoneLocationPath
                // entries need a bucket path as a prefix in the lambda below.
                Map<Long, String> bucketNamespaceMap = new HashMap<>();
                if (request.sourceRoleType() == StructureMappingRoleType.OZONE_DATA)
                    bucketNamespaceMap.putAll(prepareBucketNamespaceMap(rootLocationPaths));

                // Generate new structure mapping requests based on relative root locations
                newStructureMappingRequests.addAll(rootLocationPaths
                        .stream()
                        .map(rootLocation -> {
                            // Calculate source path
                            var sourcePath = rootLocation.path();
                            if (rootLocation instanceof OzoneLocationPath location) {
                                // Example: bucket path "/vol1/b1" and location path "data/x" give
                                // the source "/vol1/b1/data/x"; the target is built from the bare
                                // location path, so base "/vol2/b2" gives "/vol2/b2/data/x".
                                sourcePath = Path.of(bucketNamespaceMap.get(location.bucketId()), location.path()).toString();
                            }

                            return NewStructureMappingRequest.builder()
                                    .sourcePath(Path.of(sourcePath))
                                    .sourceRoleType(request.sourceRoleType())
                                    .targetPath(Path.of(targetBasePath, rootLocation.path()))
                                    .targetRoleType(request.targetRoleType())
                                    .build();
                        })
                        .toList());
            }
        }

        return newStructureMappingRequests;
    }

    /**
     * Looks up each distinct bucket id once; distinct() also keeps toMap from meeting a duplicate
     * key.
     */
    private Map<Long, String> prepareBucketNamespaceMap(Set<DataLocationPath> rootLocationPaths) {
        return rootLocationPaths
                .stream()
                .filter(OzoneLocationPath.class::isInstance)
                .map(OzoneLocationPath.class::cast)
                .map(OzoneLocationPath::bucketId)
                .distinct()
                .map(bucketId -> Map.entry(bucketId, bucketNamespaceService.getBucketPathById(bucketId)))
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
    }

    /**
     * A label without a latest version yields no locations.
     */
    private Set<DataLocationPath> collectStructureLocationPaths(PlanLabel planLabel, StructureMappingRoleType sourceRoleType, StructureMappingRoleType targetRoleType) {
        LabelVersion latestVersion = planLabel.getLatestVersion();
        if (latestVersion == null) {
            log.warn("No latest version found for label id: {}, skipping.", planLabel.getId());
            return Collections.emptySet();
        }

        // Existing structure mappings of the plan for the given source and target role types
        Map<Long, List<StructureMapping>> mappings = structureMappingService.getStructureMappingsBySourceAndTargetRoleTypes(planLabel.getPlanId(), sourceRoleType, targetRoleType);

        Set<DataLocationPath> collectDataLocationPath;

        // Only HDFS_DATA and OZONE_DATA sources produce locations; any other source role type
        // gives an empty set, so such requests create no mappings.
        switch (sourceRoleType) {
            case HDFS_DATA -> collectDataLocationPath = collectHdfsRelativeRootLocations(latestVersion, mappings);
            case OZONE_DATA -> collectDataLocationPath = collectOzoneRelativeRootLocations(latestVersion, mappings);
            default -> {
                collectDataLocationPath = Collections.emptySet();
            }
        }

        return collectDataLocationPath;
    }

    /**
     * Wraps each root HdfsLocation as an HdfsLocationPath carrying its id, path and permission; a
     * version with no HDFS locations yields nothing.
     */
    private Set<DataLocationPath> collectHdfsRelativeRootLocations(LabelVersion latestVersion, Map<Long, List<StructureMapping>> structureHdfsMappings) {
        Set<HdfsLocation> hdfsLocations = latestVersion.getHdfsLocations();
        if (CollectionUtils.isEmpty(hdfsLocations)) {
            log.warn("No HDFS locations found for label id: {}, skipping.", latestVersion.getLabelId());
            return Collections.emptySet();
        }

        return collectRelativeRootLocations(hdfsLocations, structureHdfsMappings)
                .stream()
                .map(location -> new HdfsLocationPath(location.getId(), location.getPath(), location.getPermission()))
                .collect(Collectors.toSet());
    }

    /**
     * Same as the HDFS variant, but each OzoneLocationPath also keeps its bucket namespace id,
     * which later selects the bucket path prefix.
     */
    private Set<DataLocationPath> collectOzoneRelativeRootLocations(LabelVersion latestVersion, Map<Long, List<StructureMapping>> structureHdfsMappings) {
        Set<OzoneLocation> ozoneLocations = latestVersion.getOzoneLocations();
        if (CollectionUtils.isEmpty(ozoneLocations)) {
            log.warn("No Ozone locations found for label id: {}, skipping.", latestVersion.getLabelId());
            return Collections.emptySet();
        }

        return collectRelativeRootLocations(ozoneLocations, structureHdfsMappings)
                .stream()
                .map(location -> new OzoneLocationPath(location.getId(), location.getPath(), location.getBucketNamespaceId(), location.getPermission()))
                .collect(Collectors.toSet());
    }

    /**
     * The provider returns each root mapped to the locations under it; only the roots (the key
     * set) are kept, and an empty result gives an empty set.
     */
    private <L extends BaseLocation> Set<L> collectRelativeRootLocations(Set<L> locationsItems, Map<Long, List<StructureMapping>> structureHdfsMappings) {
        Map<L, Set<L>> rootLocations = rmpolicyProvider.collectRelativeRootLocations(locationsItems, structureHdfsMappings);
        if (rootLocations.isEmpty()) {
            log.debug("No relative root locations found, skipping.");
            return Collections.emptySet();
        }

        return rootLocations.keySet();
    }
}
