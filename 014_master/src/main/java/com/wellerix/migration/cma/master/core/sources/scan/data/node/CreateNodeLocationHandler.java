/*
 * Creates node locations for a batch of file-system paths, first making sure each ancestor folder
 * of each path is stored. For each path, createNodeLocations calls createParentsIfNeeded, which
 * walks the parent's prefixes from shallowest to deepest. Each prefix is taken from
 * processedParents if cached, otherwise read from the repository, otherwise saved as a new folder
 * that copies permission, owner and group from its own parent. The cached entry for the direct
 * parent is then passed to the caller's function that builds the location. Paths already stored
 * are skipped, and the rest are saved in one batch.
 */
package com.wellerix.migration.cma.master.core.sources.scan.data.node;

import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterPK;
import com.wellerix.migration.cma.master.commons.domain.scan.data.FSLocationStatus;
import com.wellerix.migration.cma.master.commons.domain.scan.data.NodeLocation;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections4.CollectionUtils;

/**
 * Helper class for creating HDFS locations in a batch,
 * holding the state of the parents that is already created
 *
 */
@RequiredArgsConstructor
@Slf4j
class CreateNodeLocationHandler {

    private final NodeLocationRepository nodeLocationRepository;
    private final ClusterPK clusterId;
    private final FSLocationStatus locationStatus;
    /**
     * Cache of ancestor folders, keyed by path string with a leading separator so "user/hive" and
     * "/user/hive" share one entry. It lives as long as the handler, so parents resolved for one
     * path are reused for later paths. The root "/" is never stored here.
     */
    final Map<String, NodeLocationPath> processedParents = new HashMap<>();

    /**
     * With no parent entry, parentId, user and group stay null and the permission falls back to
     * the fixed default.
     */
    private NodeLocation createNodeFolder(
            String path,
            ClusterPK clusterId,
            NodeLocationPath parentLocationPath,
            FSLocationStatus locationStatus) {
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

    public List<NodeLocation> createNodeLocations(
            Collection<Path> paths,
            BiFunction<Path, NodeLocationPath, NodeLocation> createNodeLocationFn) {
        if (CollectionUtils.isEmpty(paths)) {
            return List.of();
        }

        List<NodeLocation> newLocations = new ArrayList<>();
        for (Path path : paths) {
            if (path == null) {
                log.debug("Skipping null path");
                continue;
            }

            // Ancestors are resolved before the parent lookup below so that the parent's entry is
            // already in processedParents.
            Path parent = path.getParent();
            if (parent != null) {
                createParentsIfNeeded(parent);
            }

            String separator = path.getFileSystem().getSeparator();
            // Builds the cache key the same way createParentsIfNeeded does. Example: for
            // "user/hive/t" the parent "user/hive" becomes "/user/hive". For "/a" the parent is
            // "/", which is never cached, so the location gets a null parent.
            String parentPath = parent != null ? parent.toString() : separator;
            if (!parentPath.startsWith(separator)) {
                parentPath = separator + parentPath;
            }
            NodeLocationPath parentLocationPath = processedParents.get(parentPath);

            // check location already exists
            if (nodeLocationRepository.findByClusterIdAndPath(clusterId, path.toString()) != null) {
                log.warn("Node location already exists for clusterId={} and path={}", clusterId, path.toString());
                continue;
            }

            newLocations.add(createNodeLocationFn.apply(
                    path,
                    parentLocationPath
            ));
        }
        return nodeLocationRepository.saveAllAndFlush(newLocations);
    }

    private void createParentsIfNeeded(Path path) {
        String separator = path.getFileSystem().getSeparator();
        // subpath(0, i) drops the root, so each prefix needs the separator added back. Example:
        // "/user/hive" yields "/user", then "/user/hive".
        for (int i = 1; i <= path.getNameCount(); i++) {
            String currentPath = path.subpath(0, i).toString();
            if (!currentPath.startsWith(separator)) {
                currentPath = separator + currentPath;
            }

            NodeLocationPath currentLocation = processedParents.get(currentPath);

            if (currentLocation == null && !currentPath.equals("/")) {
                // check if folder already exists
                currentLocation = nodeLocationRepository.findNodeLocationPathWithAclBy(clusterId, currentPath);
                if (null == currentLocation) {
                    String parentPath = i > 1 ? path.subpath(0, i - 1).toString() : separator;
                    if (!parentPath.startsWith(separator)) {
                        // necessary for paths like user/hive/warehouse to be saved with the parentPath /user/hive
                        parentPath = separator + parentPath;
                    }
                    // Because the loop runs from shallow to deep, the prefix one level up was
                    // cached in the previous iteration. When i is 1 the key is "/", so the entry
                    // is null.
                    NodeLocationPath parentLocationPath = processedParents.get(parentPath);
                    // Each folder is saved and flushed on its own so that its generated id can
                    // serve as the parentId of the next, deeper folder.
                    NodeLocation nodeLocation = nodeLocationRepository.saveAndFlush(
                            createNodeFolder(currentPath, clusterId, parentLocationPath, locationStatus)
                    );
                    currentLocation = new NodeLocationPath(nodeLocation);
                }
                // Both found and newly created folders are cached, so each prefix hits the
                // repository at most once per handler.
                processedParents.put(currentPath, currentLocation);
            }
        }
    }

}
