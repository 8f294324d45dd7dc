/*
 * Builds HDFS location entities for one cluster from a collection of paths, and creates and saves
 * any missing ancestor folders along the way. createHdfsLocations drives the work. For each path
 * it first saves pending leaves that turn out to be ancestors, then ensures every ancestor exists
 * through createParentsIfNeeded. It then looks up the parent in processedParents and queues a new
 * location built by the caller's function. The processedParents cache lives on the instance and
 * persists across calls, so a handler serves one cluster and status. New folders take their
 * permission, owner and group from their parent.
 */
package com.wellerix.migration.cma.master.core.sources.scan.data.hdfs;

import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterPK;
import com.wellerix.migration.cma.master.commons.domain.scan.data.FSLocationStatus;
import com.wellerix.migration.cma.master.commons.domain.scan.data.HdfsLocation;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections4.CollectionUtils;

@AllArgsConstructor
@Slf4j
class CreateLocationHandler {

    private final HdfsLocationRepository hdfsLocationRepository;
    private final ClusterPK clusterId;
    private final FSLocationStatus locationStatus;
    /**
     * Maps a separator-prefixed path such as "/a/b" to its saved location. It is filled by
     * createParentsIfNeeded and by early saves of pending leaves, and it is never cleared.
     */
    final Map<String, HdfsLocationPath> processedParents = new HashMap<>();

    public List<HdfsLocation> createHdfsFolders(Collection<Path> paths) {
        // Wraps createHdfsFolder so that each new leaf becomes a plain folder with the handler's
        // cluster and status.
        return createHdfsLocations(paths, (path, parentLocationPath) ->
                createHdfsFolder(path.toString(), clusterId, parentLocationPath, locationStatus));
    }

    private HdfsLocation createHdfsFolder(String path, ClusterPK clusterId,
                                          HdfsLocationPath parentLocationPath,
                                          FSLocationStatus locationStatus) {

        // With no cached parent, for example a top-level path, the folder gets no parent id, mode
        // drwxr-xr-x and no owner or group; otherwise it copies all four from the parent entry.
        Long parentLocationId = parentLocationPath != null ? parentLocationPath.locationId() : null;
        String permission = parentLocationPath != null ? parentLocationPath.permission() : "drwxr-xr-x";
        String userName = parentLocationPath != null ? parentLocationPath.owner() : null;
        String groupName = parentLocationPath != null ? parentLocationPath.group() : null;

        return HdfsLocation.builder()
                .clusterId(clusterId)
                .path(path)
                .locationStatus(locationStatus)
                .parentId(parentLocationId)
                .permission(permission)
                .userName(userName)
                .groupName(groupName)
                .build();
    }


    /**
     * Paths already stored for the cluster are skipped and not updated. Their missing ancestors
     * are still created and saved immediately. Only the new leaf locations are returned, and they
     * are saved in one batch at the end, unless a later path needs one of them as a parent.
     */
    public List<HdfsLocation> createHdfsLocations(Collection<Path> paths, BiFunction<Path, HdfsLocationPath, HdfsLocation> createHdfsLocationFn) {
        if (CollectionUtils.isEmpty(paths)) {
            return List.of();
        }
        List<HdfsLocation> newLocations = new ArrayList<>();
        // Maps the path string of each leaf not yet saved to its index in newLocations, so the
        // leaf can be saved early and replaced in place.
        Map<String, Integer> pendingIndex = new HashMap<>();
        for(Path path : paths) {
            // The root is never stored as a location.
            if (path == null || path.getNameCount() == 0) {
                log.debug("Skipping null or root path");
                continue;
            }

            Path parent = path.getParent();
            // Example: queuing "/a/b" and then "/a/b/c". While handling the second path, this walk
            // finds "/a/b" pending at index 0, saves it, swaps in the saved entity and caches it.
            // createParentsIfNeeded and the parent lookup below then find it with its id instead
            // of creating it a second time.
            for (Path p = parent; p != null && p.getNameCount() > 0; p = p.getParent()) {
                Integer pendingIdx = pendingIndex.remove(p.toString());
                if (pendingIdx != null) {
                    HdfsLocation saved = hdfsLocationRepository.saveAndFlush(newLocations.get(pendingIdx));
                    newLocations.set(pendingIdx, saved);
                    processedParents.put(p.toString(), new HdfsLocationPath(saved));
                }
            }
            if (parent != null) {
                createParentsIfNeeded(parent);
            }

            // For a top-level path such as "/a" the parent is "/", which is never cached. The
            // location then gets no parent and falls back to the defaults. Cache keys start with
            // the separator, so a relative parent such as "a" is looked up as "/a".
            String separator = path.getFileSystem().getSeparator();
            String parentPath = parent != null ? parent.toString() : separator;
            if (!parentPath.startsWith(separator)) {
                parentPath = separator + parentPath;
            }
            HdfsLocationPath parentLocationPath = processedParents.get(parentPath);

            final HdfsLocation existingLocation = hdfsLocationRepository.findByClusterIdAndPath(clusterId, path.toString());
            if (existingLocation != null) {
                log.warn("HDFS location already exists for path {} in cluster {}, skipping creation", path, clusterId);
                continue;
            }
            // Only paths that are still pending count as duplicates here, and the first occurrence
            // wins.
            if (pendingIndex.containsKey(path.toString())) {
                log.debug("Skipping duplicate path {}", path);
                continue;
            }
            pendingIndex.put(path.toString(), newLocations.size());
            newLocations.add(createHdfsLocationFn.apply(path, parentLocationPath));
        }
        // Leaves that were already saved early are part of this batch again.
        return hdfsLocationRepository.saveAllAndFlush(newLocations);
    }

    private void createParentsIfNeeded(Path path) {
        String separator = path.getFileSystem().getSeparator();
        // Walks the prefixes from the shortest: for "/a/b" it checks "/a", then "/a/b". Each
        // parent is therefore cached before its child is created and can hand down its id and
        // permissions. Path.subpath drops the root, which is why the separator is added back.
        for(int i=1; i<=path.getNameCount(); i++) {

            String currentPath = path.subpath(0, i).toString();

            // Ensure path starts with separator
            if (!currentPath.startsWith(separator)) {
                currentPath = separator + currentPath;
            }

            HdfsLocationPath currentLocation = processedParents.get(currentPath);
            // A cache miss falls back to the database, and both found and newly created locations
            // are cached, so each ancestor costs at most one lookup per handler.
            if (currentLocation == null && !currentPath.equals("/")) {

                // check database
                currentLocation = hdfsLocationRepository.findHdfsLocationPathWithAclBy(clusterId, currentPath);
                // create if not found
                if (currentLocation == null) {

                    String parentPath = i>1 ? path.subpath(0, i-1).toString() : separator;

                    // Ensure parent path starts with separator
                    if (!parentPath.startsWith(separator)) {
                        parentPath = separator + parentPath;
                    }

                    HdfsLocationPath parentLocationPath = processedParents.get(parentPath);
                    // Saved and flushed at once so its generated id is available to the children
                    // created later in this loop.
                    HdfsLocation hdfsLocation = hdfsLocationRepository.saveAndFlush(
                            createHdfsFolder(currentPath, clusterId, parentLocationPath, locationStatus));
                    currentLocation = new HdfsLocationPath(hdfsLocation);
                }
                processedParents.put(currentPath, currentLocation);
            }
        }
    }
}
