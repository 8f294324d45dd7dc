/*
 * Resolves and creates Ozone locations for structure mappings in a migration plan, where each
 * request path has the form volume/bucket/path. Request paths are split into a bucket id and an
 * in-bucket path, then grouped by bucket id so the location service is queried once per bucket.
 * Source paths must already exist in the source cluster, while target paths must not yet exist in
 * the target cluster. New target locations copy the permission of their resolved source location
 * and are saved under the plan's target cluster. Results are keyed by the full request path string
 * so callers can match them back to requests; linking and unlinking the finished mappings is left
 * to the location map service.
 */
package com.wellerix.migration.cma.master.core.mapping.ozone;

import static com.wellerix.migration.cma.master.commons.domain.mapping.StructureMappingRoleType.HDFS_DATA;
import static com.wellerix.migration.cma.master.commons.domain.mapping.StructureMappingRoleType.NODE_DATA;
import static com.wellerix.migration.cma.master.commons.domain.mapping.StructureMappingRoleType.OZONE_DATA;
import static java.util.stream.Collectors.toMap;
import static java.util.stream.Collectors.toSet;

import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;
import com.wellerix.migration.cma.master.commons.domain.mapping.MappingStatus;
import com.wellerix.migration.cma.master.commons.domain.mapping.StructureMapping;
import com.wellerix.migration.cma.master.commons.domain.mapping.StructureMappingRoleType;
import com.wellerix.migration.cma.master.commons.domain.plans.Plan;
import com.wellerix.migration.cma.master.commons.exceptions.ValidationException;
import com.wellerix.migration.cma.master.core.mapping.StructureLocationResult;
import com.wellerix.migration.cma.master.core.mapping.StructureMappingHelper;
import com.wellerix.migration.cma.master.core.mapping.StructureMappingProcessor;
import com.wellerix.migration.cma.master.core.mapping.StructureMappingUtils;
import com.wellerix.migration.cma.master.core.mapping.model.NewStructureMappingRequest;
import com.wellerix.migration.cma.master.core.sources.scan.data.DataLocationPath;
import com.wellerix.migration.cma.master.core.sources.scan.data.ozone.OzoneLocationPath;
import com.wellerix.migration.cma.master.core.sources.scan.data.ozone.bucketnamespace.BucketNamespaceService;
import com.wellerix.migration.cma.master.core.sources.scan.data.ozone.location.OzoneLocationService;

import java.nio.file.Path;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections4.MapUtils;

@Slf4j
public class OzoneStructureMappingProcessor implements StructureMappingProcessor<OzoneLocationPath> {

    private final BucketNamespaceService bucketNamespaceService;
    private final OzoneLocationService ozoneLocationService;
    /**
     * Passed unchanged to the location service when new target locations are saved; it is not read
     * anywhere else in this class.
     */
    private final MappingStatus mappingStatus;
    /**
     * Used only by linkMappedLocations and unlinkMappedLocations; path resolution and creation go
     * through the other two services.
     */
    private final OzoneLocationMapService ozoneLocationMapService;

    public OzoneStructureMappingProcessor(BucketNamespaceService bucketNamespaceService,
                                          OzoneLocationService ozoneLocationService,
                                          MappingStatus mappingStatus,
                                          OzoneLocationMapService ozoneLocationMapService) {
        this.bucketNamespaceService = bucketNamespaceService;
        this.ozoneLocationService = ozoneLocationService;
        this.mappingStatus = mappingStatus;
        this.ozoneLocationMapService = ozoneLocationMapService;
    }

    /**
     * Used both to pick out the requests this processor handles, on the source or the target side,
     * and to label every StructureLocationResult it returns.
     */
    private static final StructureMappingRoleType MIGRATION_ITEM_ROLE_TYPE = StructureMappingRoleType.OZONE_DATA;

    /**
     * An Ozone path split into its bucket id and the path inside that bucket.
     */
    private record BucketPath(String fullPath, Long bucketId, String pathInBucket) {
    }

    @Override
    public StructureMappingRoleType getMigrationItemRoleType() {
        return MIGRATION_ITEM_ROLE_TYPE;
    }

    /**
     * Checks each direction on its own: a request with Ozone as source needs an HDFS, Ozone or
     * node target, and a request with Ozone as target needs one of those three as source. Only the
     * first offending request in each direction is reported. For example, an Ozone-to-Ozone
     * request passes both checks.
     */
    @Override
    public void validate(Collection<NewStructureMappingRequest> newStructureMappingRequests) {
        Set<StructureMappingRoleType> allowedTypes =
                Set.of(HDFS_DATA, OZONE_DATA, NODE_DATA);
        Optional<NewStructureMappingRequest> sourceRequest = newStructureMappingRequests.stream()
                .filter(request -> request.sourceRoleType() == getMigrationItemRoleType()
                        && !allowedTypes.contains(request.targetRoleType()))
                .findFirst();
        if (sourceRequest.isPresent()) {
            throw new ValidationException("Invalid target role type %s for source role type Ozone"
                    .formatted(sourceRequest.get().targetRoleType()));
        }
        Optional<NewStructureMappingRequest> targetRequest = newStructureMappingRequests.stream()
                .filter(request -> request.targetRoleType() == getMigrationItemRoleType()
                        && !allowedTypes.contains(request.sourceRoleType()))
                .findFirst();
        if (targetRequest.isPresent()) {
            throw new ValidationException("Invalid source role type %s for target role type Ozone"
                    .formatted(targetRequest.get().sourceRoleType()));
        }
    }

    /**
     * Returns an empty result without any service call when no request has Ozone as its source.
     * Otherwise the duplicate source paths collapse in the string set before parsing, and
     * validation runs before the lookup so that missing locations fail the whole call.
     */
    @Override
    public StructureLocationResult<OzoneLocationPath> getSourceStructureLocations(Plan plan,
                                                               Collection<NewStructureMappingRequest> newStructureMappingRequests) {
        Set<String> sourceOzonePaths = newStructureMappingRequests.stream()
                .filter(newStructureMappingRequest -> newStructureMappingRequest.sourceRoleType() == MIGRATION_ITEM_ROLE_TYPE)
                .map(NewStructureMappingRequest::sourcePath)
                .map(Path::toString)
                .collect(toSet());
        if (sourceOzonePaths.isEmpty()) {
            return new StructureLocationResult<>(MIGRATION_ITEM_ROLE_TYPE, Map.of());
        }
        Map<Long, Set<BucketPath>> sourceBucketPaths = toBucketPaths(plan.getSourceManagedClusterId(), sourceOzonePaths)
                .stream()
                .collect(Collectors.groupingBy(BucketPath::bucketId, Collectors.mapping(Function.identity(), toSet())));
        validateSourcePaths(sourceBucketPaths);
        Map<String, OzoneLocationPath> sourcePathMap = getSourcePathMap(sourceBucketPaths);
        return new StructureLocationResult<>(MIGRATION_ITEM_ROLE_TYPE, sourcePathMap);
    }

    /**
     * Splits each path by its name elements: "vol1/bucketA/dir/file" has four names, giving volume
     * "vol1", bucket "bucketA" and in-bucket path "/dir/file". A path with fewer than three names,
     * such as "vol1/bucketA", is rejected, so a bucket root itself cannot be mapped. The bucket id
     * is looked up on the given cluster, which is the source cluster for source paths and the
     * target cluster for target paths.
     */
    private Set<BucketPath> toBucketPaths(ManagedClusterPK managedClusterId, Set<String> ozonePaths) {
        return ozonePaths.stream()
                .map(ozonePath -> {
                    Path path = Path.of(ozonePath);
                    if (path.getNameCount() < 3) {
                        throw new ValidationException(
                                "Invalid Ozone path: %s. Must be in the format 'volume/bucket/path'".formatted(path));
                    }
                    String volumeName = path.subpath(0, 1).toString();
                    String bucketName = path.subpath(1, 2).toString();
                    Long bucketId = bucketNamespaceService.getBucketIdByVolumeNameAndBucketName(managedClusterId, volumeName, bucketName);
                    // The in-bucket path is rebuilt with a leading slash, so a request written as
                    // "/vol1/bucketA/dir" also yields "/dir" while keeping its own fullPath.
                    String pathInBucket = "/%s".formatted(path.subpath(2, path.getNameCount()));
                    return new BucketPath(ozonePath, bucketId, pathInBucket);
                })
                .collect(toSet());
    }

    /**
     * Compares the in-bucket paths the service returns with those requested, per bucket; whatever
     * is left in invalidPaths does not exist. Because findFirst short-circuits the lazy stream,
     * buckets after the first failing one are never queried, and the message lists only that
     * bucket's missing paths.
     */
    private void validateSourcePaths(Map<Long, Set<BucketPath>> bucketPaths) {
        bucketPaths.entrySet()
                .stream()
                .map(entry -> {
                    Set<String> paths = entry.getValue()
                            .stream()
                            .map(BucketPath::pathInBucket).collect(toSet());
                    Set<OzoneLocationPath> existingOzoneLocationPaths =
                            ozoneLocationService.getOzoneLocationIdsByBucketAndPaths(entry.getKey(), paths);
                    HashSet<String> invalidPaths = new HashSet<>(paths);
                    invalidPaths.removeAll(existingOzoneLocationPaths.stream()
                            .map(OzoneLocationPath::path)
                            .collect(toSet()));
                    return Map.entry(entry.getKey(), invalidPaths);
                })
                .filter(entry -> !entry.getValue().isEmpty())
                .findFirst()
                .ifPresent(entry -> {
                    throw new ValidationException(
                            "Some source Ozone locations do not exist in bucket(id: %d): %s".formatted(entry.getKey(),
                                    entry.getValue()));
                });
    }

    /**
     * Runs the same per-bucket lookup again and maps each returned location back to the full
     * request path through its in-bucket path. If two requested paths reduce to the same bucket
     * and in-bucket path, for example "vol1/b/x" and "/vol1/b/x", toMap throws
     * IllegalStateException on the duplicate key.
     */
    private Map<String, OzoneLocationPath> getSourcePathMap(Map<Long, Set<BucketPath>> bucketPaths) {
        return bucketPaths.entrySet()
                .stream()
                .map(entry -> {
                    Map<String, String> fullPathsByBucketPath = entry.getValue()
                            .stream()
                            .collect(toMap(BucketPath::pathInBucket, BucketPath::fullPath));
                    Set<OzoneLocationPath> existingOzoneLocationPaths =
                            ozoneLocationService.getOzoneLocationIdsByBucketAndPaths(entry.getKey(), fullPathsByBucketPath.keySet());
                    return existingOzoneLocationPaths.stream()
                            .map(ozoneLocationPath -> {
                                String fullPath = fullPathsByBucketPath.get(ozoneLocationPath.path());
                                return Map.entry(fullPath, ozoneLocationPath);
                            })
                            .collect(toSet());
                })
                .flatMap(Collection::stream)
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
    }

    /**
     * Steps run in a fixed order: parse and group target paths on the target cluster, reject any
     * that already exist, build unsaved locations from the source results, then persist them.
     * Saving before the existence check would let the call create duplicates of existing
     * locations.
     */
    @Override
    public StructureLocationResult<OzoneLocationPath> createTargetStructureLocations(Plan plan,
                                                                            Collection<NewStructureMappingRequest> newStructureMappingRequests,
                                                                            Collection<StructureLocationResult<? extends DataLocationPath>> sourceResults) {
        List<NewStructureMappingRequest> newOzoneRequests = newStructureMappingRequests.stream()
                .filter(newStructureMappingRequest -> newStructureMappingRequest.targetRoleType() == MIGRATION_ITEM_ROLE_TYPE)
                .toList();
        // Without any Ozone target request the call returns an empty result before touching bucket
        // or location services.
        if (newOzoneRequests.isEmpty()) {
            return new StructureLocationResult<>(MIGRATION_ITEM_ROLE_TYPE, Map.of());
        }

        Map<Long, Set<BucketPath>> targetBucketPaths = toBucketPaths(plan.getTargetManagedClusterId(),
                newOzoneRequests.stream().map(NewStructureMappingRequest::targetPath).map(Path::toString).collect(toSet()))
                .stream()
                .collect(Collectors.groupingBy(BucketPath::bucketId, Collectors.mapping(v -> v, toSet())));
        validateTargetPaths(targetBucketPaths);
        Set<OzoneLocationPath> newTargetLocationPaths = getInitialTargetPaths(newOzoneRequests, targetBucketPaths, sourceResults);
        Map<String, OzoneLocationPath> targetLocationMap = saveNewTargetPaths(plan, newTargetLocationPaths, targetBucketPaths);
        return new StructureLocationResult<>(MIGRATION_ITEM_ROLE_TYPE, targetLocationMap);
    }

    /**
     * Fails if the service returns any location at all for a bucket's requested in-bucket paths.
     * The reported set contains the paths that already exist, and only the first such bucket is
     * checked before throwing.
     */
    private void validateTargetPaths(Map<Long, Set<BucketPath>> bucketPaths) {
        bucketPaths.entrySet()
                .stream()
                .map(entry -> {
                    Set<String> paths = entry.getValue()
                            .stream()
                            .map(BucketPath::pathInBucket).collect(toSet());
                    Set<OzoneLocationPath> ozoneLocationPaths =
                            ozoneLocationService.getOzoneLocationIdsByBucketAndPaths(entry.getKey(), paths);
                    return Map.entry(entry.getKey(), ozoneLocationPaths);
                })
                .filter(entry -> !entry.getValue().isEmpty())
                .findFirst()
                .ifPresent(entry -> {
                    throw new ValidationException(
                            "Some target Ozone locations already exist in bucket(id: %d): %s".formatted(entry.getKey(),
                                    entry.getValue().stream()
                                            .map(OzoneLocationPath::path)
                                            .collect(toSet())
                            ));
                });
    }

    /**
     * Finds each request's source location by looking up the source result for the request's
     * source role type and then the source path string. Requests whose source path has no resolved
     * location are logged and dropped, so no target location is created for them.
     */
    private static Set<OzoneLocationPath> getInitialTargetPaths(List<NewStructureMappingRequest> newStructureMappingRequests,
                                                               Map<Long, Set<BucketPath>> targetBucketPaths,
                                                               Collection<StructureLocationResult<? extends DataLocationPath>> sourceResults) {
        // Keyed by role type, so sourceResults may hold at most one result per role type; toMap
        // throws on a duplicate.
        Map<StructureMappingRoleType, Map<String, ? extends DataLocationPath>> sourceLocationPathMaps = sourceResults.stream()
                .collect(
                        Collectors.toMap(StructureLocationResult::migrationItemRoleType, StructureLocationResult::locationPathMap));
        Map<String, BucketPath> targetBucketPathsByFullPath = targetBucketPaths.values()
                .stream()
                .flatMap(Collection::stream)
                .collect(Collectors.toMap(BucketPath::fullPath, Function.identity()));
        return newStructureMappingRequests.stream()
                .map(request -> {
                    Map<String, ? extends DataLocationPath> sourceLocationPathMap =
                            sourceLocationPathMaps.get(request.sourceRoleType());
                    DataLocationPath sourceLocationPath = sourceLocationPathMap.get(request.sourcePath().toString());
                    if (sourceLocationPath == null) {
                        log.warn("Source location does not exist for path: {}", request.sourcePath());
                        return null;
                    }
                    BucketPath bucketPath = targetBucketPathsByFullPath.get(request.targetPath().toString());
                    // The id stays null because the location is not saved yet; the permission is
                    // taken from the source location, so the target starts with the source's
                    // access settings.
                    return new OzoneLocationPath(null,
                            bucketPath.pathInBucket(),
                            bucketPath.bucketId(),
                            StructureMappingUtils.getPermission(sourceLocationPath));
                })
                .filter(Objects::nonNull)
                .collect(toSet());
    }

    private Map<String, OzoneLocationPath> saveNewTargetPaths(Plan plan,
                                                                 Set<OzoneLocationPath> newTargetPaths,
                                                                 Map<Long, Set<BucketPath>> targetBucketPaths) {
        // The saved locations come back with their in-bucket path, and this map turns each one
        // back into the full request path. The map is keyed by bucket id and pathInBucket together,
        // since the same pathInBucket may occur in several buckets.
        Map<Map.Entry<Long, String>, String> fullPathsByPathInBucket = targetBucketPaths.values()
                .stream()
                .flatMap(Collection::stream)
                .collect(Collectors.toMap(bucketPath -> Map.entry(bucketPath.bucketId(), bucketPath.pathInBucket()),
                        BucketPath::fullPath));
        // The saved locations are rebuilt with the full request path in place of the stored
        // in-bucket path, and the returned map is keyed by that same full path. This lets callers
        // look up each created target by the request's targetPath string, just like the source
        // map.
        return ozoneLocationService.createNewMappedOzoneLocationsFromPaths(plan.getTargetManagedClusterId(),
                        newTargetPaths, mappingStatus)
                .stream()
                .map(ozoneLocation -> new OzoneLocationPath(ozoneLocation.getId(),
                        fullPathsByPathInBucket.get(Map.entry(ozoneLocation.getBucketNamespaceId(), ozoneLocation.getPath())),
                        ozoneLocation.getBucketNamespaceId(),
                        ozoneLocation.getPermission()))
                .collect(toMap(OzoneLocationPath::path, Function.identity()));
    }

    /**
     * Removes the target locations with the given ids by delegating directly to the location
     * service.
     */
    @Override
    public void deleteMappedTargetLocation(Set<Long> targetLocationIds) {
        ozoneLocationService.deleteMappedLocationsByIds(targetLocationIds);
    }

    /**
     * The helper splits the mappings into source and target maps for the Ozone role type, and both
     * maps are handed to the location map service to store the new links. Unlike unlinking, this
     * method calls the service even when both maps are empty.
     */
    @Override
    public void linkMappedLocations(Collection<StructureMapping> newStructureMappings) {
        Map<Long, StructureMapping> sourceMaps = StructureMappingHelper.getSourceStructureMaps(newStructureMappings,
                MIGRATION_ITEM_ROLE_TYPE);
        Map<Long, StructureMapping> targetMaps = StructureMappingHelper.getTargetStructureMaps(newStructureMappings
                , MIGRATION_ITEM_ROLE_TYPE);
        ozoneLocationMapService.saveNewOzoneLocationMappings(sourceMaps, targetMaps);
    }

    @Override
    public void unlinkMappedLocations(Collection<StructureMapping> toDeleteStructureMappings) {
        Map<Long, StructureMapping> sourceMaps = StructureMappingHelper.getSourceStructureMaps(toDeleteStructureMappings,
                MIGRATION_ITEM_ROLE_TYPE);
        Map<Long, StructureMapping> targetMaps = StructureMappingHelper.getTargetStructureMaps(toDeleteStructureMappings,
                MIGRATION_ITEM_ROLE_TYPE);
        // When none of the mappings to delete involve Ozone on either side, the call returns early
        // and the location map service is not called.
        if (MapUtils.isEmpty(sourceMaps) && MapUtils.isEmpty(targetMaps)) {
            return;
        }
        ozoneLocationMapService.deleteOzoneLocationMappings(sourceMaps, targetMaps);
    }
}
