package com.wellerix.migration.cma.master.core.sources.scan.data.node;

import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterPK;
import com.wellerix.migration.cma.master.commons.domain.scan.data.FSLocationStatus;
import com.wellerix.migration.cma.master.commons.domain.scan.data.NodeLocation;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections4.CollectionUtils;

/**
 * Creates node locations for a batch of paths and first creates any missing ancestor folders.
 * processedParents caches ancestors for the life of the instance, so use one instance per batch.
 */
@RequiredArgsConstructor
@Slf4j
class CreateNodeLocationHandler {

    private final NodeLocationRepository nodeLocationRepository;
    private final ClusterPK clusterId;
    private final FSLocationStatus locationStatus;
    /**
     * Map to keep track of processed parent nodes to avoid redundant database queries.
     */
    final Map<String, NodeLocationPath> processedParents = new HashMap<>();
    /**
     * Nodes of the current batch that are not yet saved, by path.
     */
    private final Map<String, NodeLocation> pendingLocations = new HashMap<>();
    /**
     * Batch nodes that were saved as ancestors of later paths, mapped to their saved form.
     */
    private final Map<NodeLocation, NodeLocation> earlySavedLocations = new IdentityHashMap<>();

    /**
     * A folder takes its permission, owner and group from its parent. With no parent known, it
     * gets "drwxr-xr-x" and null owner and group.
     */
    private NodeLocation createNodeFolder(String path, ClusterPK clusterId,
            NodeLocationPath parentLocationPath, FSLocationStatus locationStatus) {
        return NodeLocation.builder()
                .clusterId(clusterId)
                .path(path)
                .locationStatus(locationStatus)
                .parentId(parentLocationPath != null ? parentLocationPath.locationId() : null)
                .permission(parentLocationPath != null ? parentLocationPath.permission() : "drwxr-xr-x")
                .userName(parentLocationPath != null ? parentLocationPath.owner() : null)
                .groupName(parentLocationPath != null ? parentLocationPath.group() : null)
                .build();
    }

    /**
     * Processes a collection of paths and creates NodeLocation instances for each path.
     */
    public List<NodeLocation> createNodeLocations(Collection<Path> paths,
            BiFunction<Path, NodeLocationPath, NodeLocation> createNodeLocationFn) {
        // A null or empty input returns an immutable empty list and makes no repository calls.
        if (CollectionUtils.isEmpty(paths)) {
            return List.of();
        }

        List<NodeLocation> newLocations = new ArrayList<>();
        for (var path : paths) {
            // The root is never stored as a location.
            if (path == null || path.getNameCount() == 0) {
                LOGGER.debug("Skipping null or root path");
                continue;
            }
            // Ancestors must be cached before the lookup below, so the new node can get its parent
            // from processedParents. A relative path with one name has no parent.
            var parent = path.getParent();
            if (parent != null) {
                createParentsIfNeeded(parent);
            }

            // Cache keys start with the separator, so a relative parent such as "a" is looked up as "/a".
            var separator = path.getFileSystem().getSeparator();
            var parentPath = parent != null ? parent.toString() : separator;
            if (!parentPath.startsWith(separator)) {
                parentPath = separator + parentPath;
            }
            // This is null when the parent is the root, because "/" is never cached.
            var parentLocationPath = processedParents.get(parentPath);
            var nodeLocation = nodeLocationRepository.findByClusterIdAndPath(clusterId, path.toString());
            if (nodeLocation != null) {
                LOGGER.warn("Node location already exists for clusterId={} and path={}", clusterId, path.toString());
                continue;
            }
            var newLocation = createNodeLocationFn.apply(path, parentLocationPath);
            newLocations.add(newLocation);
            pendingLocations.put(path.toString(), newLocation);
        }
        // New nodes are saved in one batch; their ancestors, including batch nodes that are
        // ancestors of later paths, were already flushed one at a time.
        newLocations.removeIf(earlySavedLocations::containsKey);
        var savedLocations = new ArrayList<>(nodeLocationRepository.saveAllAndFlush(newLocations));
        savedLocations.addAll(earlySavedLocations.values());
        pendingLocations.clear();
        earlySavedLocations.clear();
        return savedLocations;
    }

    /**
     * Walks from the top level down. For /a/b/c it checks /a, then /a/b, then /a/b/c. Each missing
     * folder is flushed at once so its generated id can be the parent id of the next level.
     */
    private void createParentsIfNeeded(Path path) {
        var separator = path.getFileSystem().getSeparator();
        for (int i = 1; i <= path.getNameCount(); i++) {
            // Get subpath from 0 to i (root is not included)
            var currentPath = path.subpath(0, i).toString();
            // subpath drops the root, so "a/b" is turned into "/a/b" to match stored paths.
            if (!currentPath.startsWith(separator)) {
                // Ensure leading separator
                currentPath = separator + currentPath;
            }
            var currentLocation = processedParents.get(currentPath);
            if (currentLocation == null && !currentPath.equals("/")) {
                currentLocation = nodeLocationRepository.findNodeLocationPathWithAclBy(clusterId, currentPath);
                if (currentLocation == null) {
                    // Provide parent path to avoid the need to fetch it from the database
                    var parentPath = i > 1 ? path.subpath(0, i - 1).toString() : separator;
                    if (!parentPath.startsWith(separator)) {
                        parentPath = separator + parentPath;
                    }
                    var parentLocationPath = processedParents.get(parentPath);
                    // Create the folder, or save the batch node for this path if there is one
                    var pendingLocation = pendingLocations.remove(currentPath);
                    var nodeLocation = nodeLocationRepository.saveAndFlush(pendingLocation != null
                            ? pendingLocation
                            : createNodeFolder(currentPath, clusterId, parentLocationPath, locationStatus));
                    if (pendingLocation != null) {
                        earlySavedLocations.put(pendingLocation, nodeLocation);
                    }
                    // Wrap the saved location to keep its generated id
                    currentLocation = new NodeLocationPath(nodeLocation);
                }
                // Both found and newly created folders are cached, so later paths in the batch
                // reuse them without a query.
                processedParents.put(currentPath, currentLocation);
            }
        }
    }
}
