/*
 * Abstract base for processors that check new structure mapping requests for one role type,
 * resolve their source locations and create or reuse target locations, then link or unlink
 * locations for stored mappings. A subclass fixes the role type at construction and supplies the
 * storage-specific steps: looking up existing location paths on a cluster, building and saving
 * target paths, marking existing targets mapped, and creating or deleting links.
 * createTargetStructureLocations takes the source results as input, so the source lookup for every
 * role a request draws from must run first. Every location map built here is keyed by the path
 * string.
 */
package com.wellerix.migration.cma.master.core.mapping;

import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;
import com.wellerix.migration.cma.master.commons.domain.mapping.MappingStatus;
import com.wellerix.migration.cma.master.commons.domain.mapping.StructureMapping;
import com.wellerix.migration.cma.master.commons.domain.mapping.StructureMappingRoleType;
import com.wellerix.migration.cma.master.commons.domain.plans.Plan;
import com.wellerix.migration.cma.master.commons.exceptions.ValidationException;
import com.wellerix.migration.cma.master.core.mapping.model.NewStructureMappingRequest;
import com.wellerix.migration.cma.master.core.sources.scan.data.DataLocationPath;

import java.nio.file.Path;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.Getter;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * T is the concrete location type carried in results; matching between requests and locations
 * always goes through DataLocationPath.path() compared with the request path's toString().
 */
public abstract class BaseStructureMappingProcessor<T extends DataLocationPath> implements StructureMappingProcessor<T> {

    private static final Logger LOGGER = LoggerFactory.getLogger(BaseStructureMappingProcessor.class);

    /**
     * Requests are selected by comparing their source or target role type to this value with ==,
     * and every result returned is tagged with it.
     */
    @Getter
    protected final StructureMappingRoleType migrationItemRoleType;

    protected BaseStructureMappingProcessor(StructureMappingRoleType migrationItemRoleType) {
        this.migrationItemRoleType = migrationItemRoleType;
    }

    @Override
    public void validate(Collection<NewStructureMappingRequest> newStructureMappingRequests) {
        // Any request touching this processor's role, on either side, must have its other side in
        // this set; requests not touching the role are ignored. Example: with this role as
        // HDFS_DATA, a request HDFS_DATA to OZONE_DATA passes both checks, while one whose target
        // role is outside the set fails the first check.
        Set<StructureMappingRoleType> allowedTypes = Set.of(StructureMappingRoleType.HDFS_DATA, StructureMappingRoleType.OZONE_DATA, StructureMappingRoleType.NODE_DATA);

        Optional<NewStructureMappingRequest> sourceRequest = newStructureMappingRequests.stream()
                .filter(request -> request.sourceRoleType() == getMigrationItemRoleType() && !allowedTypes.contains(request.targetRoleType()))
                .findFirst();
        // Only the first offending request is reported, and the source-side check runs before the
        // target-side one, so a list with faults on both sides reports the source side.
        if (sourceRequest.isPresent()) {
            throw new ValidationException("Invalid target role type %s for source role type %s ".formatted(sourceRequest.get().targetRoleType(), getMigrationItemRoleType()));
        }

        Optional<NewStructureMappingRequest> targetRequest = newStructureMappingRequests.stream()
                .filter(request -> request.targetRoleType() == getMigrationItemRoleType() && !allowedTypes.contains(request.sourceRoleType()))
                .findFirst();
        if (targetRequest.isPresent()) {
            throw new ValidationException("Invalid source role type %s for target role type %s ".formatted(targetRequest.get().sourceRoleType(), getMigrationItemRoleType()));
        }
    }

    /**
     * Gets source structure locations based on the provided plan and new structure mapping requests.
     *
     * @param plan The plan holding the source locations.
     * @param newStructureMappingRequests A collection of new structure mapping requests.
     * @return A result holding a map of source structure locations, where the key is the location path
     * that matches the request source path.
     */
    @Override
    public StructureLocationResult<T> getSourceStructureLocations(Plan plan, Collection<NewStructureMappingRequest> newStructureMappingRequests) {
        // Paths are compared as strings, so requests sharing a source path collapse into one
        // entry.
        Set<String> sourcePaths = getSourcePaths(newStructureMappingRequests, migrationItemRoleType);
        // With no request sourced from this role, an empty result is returned without calling the
        // cluster lookup.
        if (sourcePaths.isEmpty()) {
            return new StructureLocationResult<>(migrationItemRoleType, Map.of());
        }

        // Validation runs before the map is built, so one missing source path fails the whole call
        // instead of being left out of the map.
        validateSourcePaths(plan, sourcePaths);

        return new StructureLocationResult<>(migrationItemRoleType, getSourceLocationPathMap(plan, sourcePaths));
    }

    /**
     * Takes the role type as a parameter rather than using the field, so a subclass can collect
     * paths for another role.
     */
    protected Set<String> getSourcePaths(Collection<NewStructureMappingRequest> newStructureMappingRequests, StructureMappingRoleType roleType) {
        return newStructureMappingRequests.stream()
                .filter(newStructureMappingRequest -> newStructureMappingRequest.sourceRoleType() == roleType)
                .map(NewStructureMappingRequest::sourcePath)
                .map(Path::toString)
                .collect(Collectors.toSet());
    }

    /**
     * Detects missing paths by count only: the lookup must return as many locations as paths were
     * asked for. On a mismatch the requested strings minus the found paths are reported. Example:
     * asking for {/a, /b} and finding only /a gives a message listing [/b]. A null lookup result
     * skips the check.
     */
    protected void validateSourcePaths(Plan plan, Set<String> sourcePaths) {
        Set<T> existingSourceLocationPaths = getExistingStructureLocationPaths(plan.getSourceManagedClusterId(), sourcePaths);
        if ((existingSourceLocationPaths != null) && (existingSourceLocationPaths.size() != sourcePaths.size())) {
            HashSet<String> invalidPaths = new HashSet<>(sourcePaths);
            invalidPaths.removeAll(existingSourceLocationPaths.stream().map(DataLocationPath::path).collect(Collectors.toSet()));
            throw new ValidationException("Some source locations do not exist: %s".formatted(invalidPaths));
        }
    }

    /**
     * Returns the locations on the given cluster whose path is among the given strings; it is
     * called for the source cluster and for the target cluster.
     */
    protected abstract Set<T> getExistingStructureLocationPaths(ManagedClusterPK managedClusterId, Set<String> paths);

    /**
     * Queries the source cluster again and keys each location by its path; Collectors.toMap throws
     * IllegalStateException if two locations share a path.
     */
    protected Map<String, T> getSourceLocationPathMap(Plan plan, Set<String> sourcePaths) {
        return getExistingStructureLocationPaths(plan.getSourceManagedClusterId(), sourcePaths).stream()
                .collect(Collectors.toMap(DataLocationPath::path, Function.identity()));
    }

    @Override
    public StructureLocationResult<T> createTargetStructureLocations(Plan plan, Collection<NewStructureMappingRequest> newStructureMappingRequests,
                                                  Collection<StructureLocationResult<? extends DataLocationPath>> sourceResults) {
        // Only requests whose target role is this processor's role are handled; their source side
        // may belong to another role's result.
        List<NewStructureMappingRequest> newMappingRequests = newStructureMappingRequests.stream()
                .filter(newStructureMappingRequest -> newStructureMappingRequest.targetRoleType() == migrationItemRoleType)
                .toList();
        if (newMappingRequests.isEmpty()) {
            return new StructureLocationResult<>(migrationItemRoleType, Map.of());
        }

        Set<String> targetPaths = newMappingRequests.stream()
                .map(NewStructureMappingRequest::targetPath)
                .map(Path::toString)
                .collect(Collectors.toSet());
        // Finds which requested target paths already exist on the target cluster.
        Set<T> existingTargetLocationPaths = getExistingStructureLocationPaths(plan.getTargetManagedClusterId(), targetPaths);
        // Rejects the call when any existing target is already MAPPED, before anything is saved or
        // updated.
        validateTargetPath(existingTargetLocationPaths);

        Set<String> existingTargetPaths = existingTargetLocationPaths.stream().map(DataLocationPath::path).collect(Collectors.toSet());
        // Requests whose target path does not exist yet need a new location; the others reuse the
        // existing one. Example: targets {/t1, /t2} with only /t2 existing and not mapped means
        // /t1 is created from its source and /t2 is switched to mapped.
        Set<NewStructureMappingRequest> newTargetStructureMappingRequests = newMappingRequests.stream()
                .filter(r -> !existingTargetPaths.contains(r.targetPath().toString()))
                .collect(Collectors.toSet());

        Map<String, T> targetLocationMap = new HashMap<>();
        // The result holds the newly saved locations and the existing ones marked as mapped.
        if (!newTargetStructureMappingRequests.isEmpty()) {
            // New target paths are derived from the matching source locations, so sourceResults
            // must hold an entry for each request's source role.
            Set<T> newTargetLocationPath = getInitialTargetLocationPaths(newTargetStructureMappingRequests, sourceResults);
            targetLocationMap.putAll(saveNewTargetLocationPaths(plan, newTargetLocationPath));
        }
        if (!existingTargetLocationPaths.isEmpty()) {
            // Existing unmapped targets are switched to mapped rather than created again.
            targetLocationMap.putAll(updateExistingTargetLocationsToMapped(plan, existingTargetLocationPaths));
        }

        return new StructureLocationResult<>(migrationItemRoleType, targetLocationMap);
    }

    /**
     * Fails with the set of existing paths whose status is MAPPED; paths with any other status may
     * be reused as targets.
     */
    protected void validateTargetPath(Set<T> existingStructureLocationPaths) {
        Set<String> existingMappedPaths = existingStructureLocationPaths.stream()
                .filter(p -> p.mappingStatus() == MappingStatus.MAPPED)
                .map(DataLocationPath::path)
                .collect(Collectors.toSet());

        if (CollectionUtils.isNotEmpty(existingMappedPaths)) {
            throw new ValidationException("Some target locations are already mapped: %s".formatted(existingMappedPaths));
        }
    }

    protected Set<T> getInitialTargetLocationPaths(Collection<NewStructureMappingRequest> newStructureMappingRequests,
                                                   Collection<StructureLocationResult<? extends DataLocationPath>> sourceResults) {
        // Groups the source results by role type; Collectors.toMap throws IllegalStateException if
        // two results carry the same role type.
        Map<StructureMappingRoleType, Map<String, ? extends DataLocationPath>> sourceLocationPathMaps = sourceResults.stream()
                .collect(Collectors.toMap(StructureLocationResult::migrationItemRoleType, StructureLocationResult::locationPathMap));
        return newStructureMappingRequests.stream()
                .map(request -> {
                    Map<String, ? extends DataLocationPath> sourceLocationPathMap = sourceLocationPathMaps.get(request.sourceRoleType());

                    // Keys are path strings, so the request's source Path is converted with
                    // toString() to match the keys built from DataLocationPath.path().
                    DataLocationPath sourceLocationPath = sourceLocationPathMap.get(request.sourcePath().toString());
                    // A request whose source location is absent is logged and dropped instead of
                    // failing the call, so the returned set can be smaller than the input.
                    if (sourceLocationPath == null) {
                        LOGGER.warn("Source location does not exist for path: {}", request.sourcePath());
                        return null;
                    }

                    return createInitialTargetLocationPath(request, sourceLocationPath);
                })
                .filter(Objects::nonNull)
                .collect(Collectors.toSet());
    }

    /**
     * Builds the target location for one request from its resolved source location; it is called
     * once per request that has a source location.
     */
    protected abstract T createInitialTargetLocationPath(NewStructureMappingRequest request, DataLocationPath sourceLocationPath);

    @Override
    public void linkMappedLocations(Collection<StructureMapping> newStructureMappings) {
        Map<Long, StructureMapping> sourceMaps = StructureMappingHelper.getSourceStructureMaps(newStructureMappings, migrationItemRoleType);
        Map<Long, StructureMapping> targetMaps = StructureMappingHelper.getTargetStructureMaps(newStructureMappings, migrationItemRoleType);
        // Links are created only when at least one of the two maps for this role is non-empty.
        if (MapUtils.isEmpty(sourceMaps) && MapUtils.isEmpty(targetMaps)) {
            return;
        }

        createNewLinks(sourceMaps, targetMaps);
    }

    /**
     * Called only when some requests need a new target, yet the set can still be empty if every
     * one of them was dropped for lacking a source location.
     */
    protected abstract Map<String, T> saveNewTargetLocationPaths(Plan plan, Set<T> newTargetLocationPaths);

    /**
     * Called only with a non-empty set of existing targets, all of which passed the MAPPED check.
     */
    protected abstract Map<String, T> updateExistingTargetLocationsToMapped(Plan plan, Set<T> existingTargetLocationPaths);

    protected abstract void createNewLinks(Map<Long, StructureMapping> sourceMaps, Map<Long, StructureMapping> targetMaps);

    @Override
    public void unlinkMappedLocations(Collection<StructureMapping> toDeleteStructureMappings) {
        Map<Long, StructureMapping> sourceMaps = StructureMappingHelper.getSourceStructureMaps(toDeleteStructureMappings, migrationItemRoleType);
        Map<Long, StructureMapping> targetMaps = StructureMappingHelper.getTargetStructureMaps(toDeleteStructureMappings, migrationItemRoleType);
        // Deletion is skipped when neither map holds a mapping for this role.
        if (MapUtils.isEmpty(sourceMaps) && MapUtils.isEmpty(targetMaps)) {
            return;
        }

        deleteLinks(sourceMaps, targetMaps);
    }

    protected abstract void deleteLinks(Map<Long, StructureMapping> sourceMaps, Map<Long, StructureMapping> targetMaps);

}
