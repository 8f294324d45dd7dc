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

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections4.CollectionUtils;

/**
 * Builds folder location rows for one cluster and one location status. The processedParents cache
 * lives as long as the instance, so later calls reuse folders resolved by earlier ones.
 */
@Slf4j
@RequiredArgsConstructor
class CreateLocationHandler {

    private final HdfsLocationRepository hdfsLocationRepository;
    private final ClusterPK clusterId;
    private final FSLocationStatus locationStatus;

    /**
     * Keys are separator-prefixed absolute path strings such as "/data/raw". Only
     * createParentsIfNeeded adds entries; the top-level separator itself is never cached.
     */
    final Map<String, HdfsLocationPath> processedParents = new HashMap<>();

    public List<HdfsLocation> createHdfsFolders(Collection<Path> paths) {
        return createHdfsLocations(paths, (path, parentLocationPath) ->
                createHdfsFolder(path.toString(), clusterId, parentLocationPath, locationStatus));
    }


    /**
     * Creates a new HDFS folder location for a given path within a specific cluster.
     *
     * @param path             The HDFS path for the new folder.
     * @param clusterId        The cluster ID the new folder will belong to.
     * @param parentLocationPath Parent HdfsLocationPath of inputed path.
     * @param locationStatus    The HDFS location status of the given path.
     * @return An {@link HdfsLocation} object representing the newly created folder.
     */
    private HdfsLocation createHdfsFolder(String path,
                                          ClusterPK clusterId,
                                          HdfsLocationPath parentLocationPath,
                                          FSLocationStatus locationStatus) {

        // A folder with no known parent gets "drwxr-xr-x" with a null owner and group. Otherwise
        // it takes the parent's id, permission, owner and group.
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
     * Creates multiple HDFS location records for a collection of given paths.
     *
     * <p>This method will:
     * <ul>
     *     <li>Skip any paths that already have HDFS locations</li>
     *     <li>Create new HDFS location objects for non-existing paths using {@code createHdfsLocationFn}</li>
     * </ul>
     *
     * @param paths The collection of HDFS paths to process
     * @param createHdfsLocationFn Builds the location for a path and its parent location
     * @return A list of newly created {@link HdfsLocation} entities
     */
    public List<HdfsLocation> createHdfsLocations(Collection<Path> paths,
                                                  BiFunction<Path, HdfsLocationPath, HdfsLocation> createHdfsLocationFn) {
        // Null or empty input returns an immutable empty list and never touches the repository.
        if (CollectionUtils.isEmpty(paths)) return List.of();

        final List<HdfsLocation> newLocations = new ArrayList<>();

        for (Path path : paths) {
            if (path == null) {
                log.debug("Skipping null path");
                continue;
            }

            // Every ancestor must be saved and cached before the lookup below, or the path gets a
            // null parent. Ancestors are saved even when the path itself already exists and is
            // skipped.
            createParentsIfNeeded(path.getParent());
            String parentPath = path.getParent().toString();

            // For "/data/raw/x" the parent key is "/data/raw". For a top-level path such as "/x"
            // the key is "/", which is never cached, so the parent is null.
            HdfsLocationPath parentLocationPath = this.processedParents.get(parentPath);
            // Only rows already in the repository are checked, because new rows are saved after
            // the loop. A path that appears twice in the input is built once per occurrence.
            if (hdfsLocationRepository.findByClusterIdAndPath(clusterId, path.toString()) != null) {
                log.warn("HDFS location already exists for path {} in cluster {}, skipping creation", path, clusterId);
                continue;
            }
            newLocations.add(createHdfsLocationFn.apply(path, parentLocationPath));

        }

        // Rows already saved as ancestors of a later path are dropped from the batch, and returned
        // as saved.
        final List<HdfsLocation> savedAsParents = new ArrayList<>();
        newLocations.removeIf(location -> this.processedParents.containsKey(location.getPath())
                && savedAsParents.add(hdfsLocationRepository.findByClusterIdAndPath(clusterId, location.getPath())));
        // All remaining new rows are saved in one batch after the loop, and the saved entities are returned.
        final List<HdfsLocation> savedLocations = new ArrayList<>(hdfsLocationRepository.saveAllAndFlush(newLocations));
        savedLocations.addAll(savedAsParents);
        return savedLocations;
    }

    /**
     * Creates missing parent folder paths from a given path into the repository.
     * <p>
     * This method iterates through each component of the given {@code path} from the root,
     * and if it's missing, it creates a new {@link HdfsLocation} entity as a folder and
     * saves it to the repository. It also updates the {@code processedParents} map in memory.
     *
     * @param path The folder path whose components are required to exist in the repository.
     */
    private void createParentsIfNeeded(Path path) {
        String separator = path.getFileSystem().getSeparator();

        // Iterate from root to the leaf node, creating missing parents.
        for (int i = 1; i <= path.getNameCount(); i++) {
            // subpath drops the root component, so "/data/raw" yields "data" and then "data/raw".
            // The separator is prefixed to match the cache keys.
            String currentPath = path.subpath(0, i).toString(); // Get portion of path from root up to the current nameCount

            // Ensure the path starts with the separator
            if (!currentPath.startsWith(separator)) {
                currentPath = separator + currentPath;
            }

            // Cached levels skip the repository lookup entirely.
            HdfsLocationPath currentLocation = this.processedParents.get(currentPath);
            // Skip parents already processed and the root "/"
            if (currentLocation != null || currentPath.equals("/")) {
                continue;
            }

            // Check repository for ancestor aclDetails
            currentLocation = hdfsLocationRepository.findHdfsLocationPathWithAclBy(clusterId, currentPath);
            // If an ancestor is not found in db, create folder record and save it.
            if (currentLocation == null) {
                // For i == 1 the parent is the separator, which is never cached, so top-level
                // folders get no parent id.
                String parentPath = (i > 1) ? path.subpath(0, i - 1).toString() : separator;

                // Ensure this path also starts with the separator before lookup
                if (!parentPath.startsWith(separator)) {
                    parentPath = separator + parentPath;
                }

                HdfsLocationPath parentLocationPath = this.processedParents.get(parentPath);
                // Saved and flushed one level at a time, so the generated id exists before the
                // next, deeper level uses it as parentId.
                HdfsLocation hdfsLocation = hdfsLocationRepository.saveAndFlush(
                        createHdfsFolder(currentPath, clusterId, parentLocationPath, locationStatus));
                currentLocation = new HdfsLocationPath(hdfsLocation);
            }

            // Add the resolved/created parent to our in-memory map to optimize subsequent lookups
            this.processedParents.put(currentPath, currentLocation);
        }
    }
}
