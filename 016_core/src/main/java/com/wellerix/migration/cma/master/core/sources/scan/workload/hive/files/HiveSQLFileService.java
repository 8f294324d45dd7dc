/*
 * Reads and saves Hive SQL files by cluster, path or transition; computes initial content
 * checksums; picks one of several repository searches for paged views; and stamps files with their
 * last transition. Files are linked to filesystem locations in two steps.
 * createLocationsForFilesIfNotExist creates HDFS or node location rows for files that have none.
 * setLocationIdsForFilesIfMissing looks up existing rows for files whose locationId is null. Both
 * strip the protocol from the file path, group files by location type and set the id on the
 * managed entities without an explicit save, leaving JPA to write the change when the transaction
 * commits.
 */
package com.wellerix.migration.cma.master.core.sources.scan.workload.hive.files;

import com.wellerix.migration.cma.master.commons.context.Context;
import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterPK;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;
import com.wellerix.migration.cma.master.commons.domain.scan.data.BaseLocation;
import com.wellerix.migration.cma.master.commons.domain.scan.data.FileSystemProtocol;
import com.wellerix.migration.cma.master.commons.domain.scan.data.HdfsLocation;
import com.wellerix.migration.cma.master.commons.domain.scan.data.NodeLocation;
import com.wellerix.migration.cma.master.commons.domain.scan.workload.HiveSQLFile;
import com.wellerix.migration.cma.master.commons.domain.scan.workload.HiveSqlLocationType;
import com.wellerix.migration.cma.master.commons.exceptions.ApiException;
import com.wellerix.migration.cma.master.commons.sources.scan.workload.hive.files.HiveSQLFileProvider;
import com.wellerix.migration.cma.master.commons.utils.ClusterUtils;
import com.wellerix.migration.cma.master.commons.utils.FileUtils;
import com.wellerix.migration.cma.master.commons.utils.PathUtils;
import com.wellerix.migration.cma.master.core.sources.scan.data.FSLocationPath;
import com.wellerix.migration.cma.master.core.sources.scan.data.hdfs.HdfsLocationPath;
import com.wellerix.migration.cma.master.core.sources.scan.data.hdfs.HdfsLocationService;
import com.wellerix.migration.cma.master.core.sources.scan.data.node.NodeLocationPath;
import com.wellerix.migration.cma.master.core.sources.scan.data.node.NodeLocationService;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Slf4j
@RequiredArgsConstructor
public class HiveSQLFileService implements HiveSQLFileProvider {

    /**
     * The repository does all persistence of files. The two location services own the creation and
     * lookup of HDFS and node location rows.
     */
    private final HiveSQLFileRepository hiveSQLFileRepository;
    private final Context context;
    private final HdfsLocationService hdfsLocationService;
    private final NodeLocationService nodeLocationService;

    @Transactional
    public List<HiveSQLFile> getHiveSQLFiles(Long serverId, String clusterId) {
        return getHiveSQLFilesInternal(serverId, clusterId);
    }

    /**
     * Private, so calls from inside this class skip the transactional proxy and run in whatever
     * transaction the caller already opened.
     */
    private List<HiveSQLFile> getHiveSQLFilesInternal(Long serverId, String clusterId) {
        return hiveSQLFileRepository.findAllByServerIdAndClusterId(serverId, clusterId);
    }

    /**
     * Persists the list of HiveSQLFiles to the database. Uses 'saveAll' internally. 
     * @param files the list of files to persist
     */
    @Transactional
    public void saveAll(List<HiveSQLFile> files) {
      hiveSQLFileRepository.saveAll(files);
    }

    @Transactional
    public List<HiveSQLFile> getHiveSQLFiles(Long serverId, String clusterId, Collection<String> paths) {
        return hiveSQLFileRepository
          .findAllByServerIdAndClusterIdAndPathIsIn(serverId, clusterId, paths);
    }

    /**
     * Computes the checksum over the file content and overwrites any existing value. An
     * IOException is rethrown as an unchecked ApiException that names the file path.
     */
    public static void setInitialChecksum(HiveSQLFile hiveSQLFile) {
      try {
        hiveSQLFile.setInitialChecksum(FileUtils.checksum(hiveSQLFile.getContent()));
      } catch (IOException e) {
        throw new ApiException(
            String.format("An error occurred while calculating the initial checksum for file %s",
                hiveSQLFile.getPath()), e);
      }
    }

    /**
     * Calculates and persists the initial checksum for the files of the cluster that don't have one yet.
     */
    @Transactional
    public void setInitialChecksum(Long serverId, String clusterId) {
      // Only files without an initial checksum are processed. peek sets each checksum as the
      // stream passes, and toList forces that to happen before saveAllAndFlush writes the batch
      // and flushes it. If one checksum fails, the ApiException escapes the transactional method
      // before saving, so none of the batch is stored.
      hiveSQLFileRepository.saveAllAndFlush(getHiveSQLFilesInternal(serverId, clusterId).stream()
          .filter(hiveSQLFile -> hiveSQLFile.getInitialChecksum() == null)
          .peek(HiveSQLFileService::setInitialChecksum)
          .toList());
    }

    /**
     * A non-null transitionId takes priority and managedClusterId is then ignored. An empty label
     * list is turned into null so the native query skips its label filter.
     */
    @Transactional
    public Page<HiveSQLFile> getHiveSQLFileViews(final ManagedClusterPK managedClusterId, final Long transitionId, final int requestedPage,
            final int pageSize, final String keyword, final List<Integer> labels) {
        if (transitionId != null) {
            return hiveSQLFileRepository.search(transitionId, keyword, (CollectionUtils.isNotEmpty(labels) ? labels : null), PageRequest.of(requestedPage, pageSize));
        } else {
            // Neither keyword nor labels: plain paged listing of the cluster. A keyword of only
            // spaces counts as blank here.
            if (StringUtils.isBlank(keyword) && CollectionUtils.isEmpty(labels)) {
                return hiveSQLFileRepository.findAllByServerIdAndClusterId(managedClusterId.getServerId(), managedClusterId.getClusterId(),
                        PageRequest.of(requestedPage, pageSize));
            } else if (CollectionUtils.isEmpty(labels)) {
                return hiveSQLFileRepository.searchOnlyKeyword(managedClusterId.getServerId(), managedClusterId.getClusterId(), keyword,
                        PageRequest.of(requestedPage, pageSize));
            } else {
                return hiveSQLFileRepository.search(managedClusterId.getServerId(), managedClusterId.getClusterId(), keyword,
                        CollectionUtils.isEmpty(labels) ? null : labels, PageRequest.of(requestedPage, pageSize));
            }
        }
    }

    @Override
    @Transactional
    public void updateLastTransitionId(List<HiveSQLFile> hiveSQLFiles, Long transitionId) {
        // Files that are not ready for transition keep their old value and are not passed to
        // saveAll. The id is set inside the stream, so it happens when toList collects.
        hiveSQLFileRepository.saveAll(hiveSQLFiles.stream()
                .filter(HiveSQLFile::isReadyForTransition)
                .peek(hiveSQLFile -> hiveSQLFile.setLastTransitionId(transitionId))
                .toList());
    }

    @Override
    @Transactional
    public List<HiveSQLFile> getAllByTransitionId(Long transitionId) {
        return hiveSQLFileRepository.findAllByTransitionId(transitionId);
    }

    /**
     * Creates a location entry for the files if missing with the following logic:
     * 1. Load all HiveSqlFiles where the location does not exist in hdfs_location, node_location or ozone_location.
     * 2. Group the missing items by locationType.
     * 3. Map each location path (with protocol removed - ex.: hdfs://...) to its HiveSqlFile instance.
     * 4. If the location type is HDFS, the HdfsLocationService creates the missing locations; if it is NODE, the
     *    NodeLocationService does. OZONE is not supported yet.
     * 5. The created locations are matched to the files by path and the file gets the locationId.
     * @param managedClusterId the cluster whose files are processed
     */
    @Transactional
    public void createLocationsForFilesIfNotExist(ManagedClusterPK managedClusterId) {
      // Computed once and captured by the location builder lambdas for every group.
      ClusterPK clusterId = ClusterUtils.getClusterId(managedClusterId);
      // try-with-resources closes the database cursor behind the stream. The whole stream is
      // collected into groups before any location is created.
      try(Stream<HiveSQLFile> allFilesWhereLocationNotExist =
          hiveSQLFileRepository.findAllFilesWhereLocationNotExist(
              managedClusterId.getServerId(), managedClusterId.getClusterId())) {
        allFilesWhereLocationNotExist
            .collect(Collectors.groupingBy(HiveSQLFile::getLocationType))
            .forEach((key, value) -> {
              // Maps each protocol-free path to its file. A path with no recognizable protocol is
              // logged and skipped; one for which getPathWithoutProtocol returns null is skipped
              // silently. When two files reduce to the same path, the merge keeps the first, so
              // the second gets no location id in this run.
              Map<Path, HiveSQLFile> paths = value.stream()
                  .map(v -> {
                    FileSystemProtocol fsProtocol = FileSystemProtocol.fromPath(v.getPath());
                    if (fsProtocol == null) {
                      LOGGER.error(
                          "Could not determine file system protocol for path: {}! Could not create location for the HiveSqlFile!",
                          v.getPath());
                      return null;
                    }
                    String path = PathUtils.getPathWithoutProtocol(v.getPath(), fsProtocol);
                    if (path == null) {
                      return null;
                    }
                    return Map.entry(Path.of(path), v);
                  })
                  .filter(Objects::nonNull)
                  .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue, (a, b) -> a));
              // OZONE groups produce no locations, only a warning, so their files keep a missing
              // location. Any other type throws IllegalStateException, which rolls back the whole
              // transaction.
              List<? extends BaseLocation> createdLocations;
              if (key == HiveSqlLocationType.HDFS) {
                // The location service receives the set of paths and a factory that it calls to
                // build each new location from a path and its parent location, which may be null.
                createdLocations = hdfsLocationService.createHdfsLocations(managedClusterId, paths.keySet(), (path, parentLocation) -> createHdfsLocation(clusterId, path, parentLocation));
              } else if (key == HiveSqlLocationType.NODE) {
                createdLocations = nodeLocationService.createNodeLocations(managedClusterId, paths.keySet(), (path, parentLocation) -> createNodeLocation(clusterId, path, parentLocation));
              } else if (key == HiveSqlLocationType.OZONE) {
                createdLocations = null;
                LOGGER.warn("OZONE location creation is not yet implemented for HiveSQLFile");
              } else {
                throw new IllegalStateException("Unknown location type: " + key);
              }
              if (createdLocations != null) {
                createdLocations
                    .forEach(location -> {
                          // Created locations are matched back to files by Path equality with the
                          // map keys. Returned locations whose path is not a file key are skipped.
                          HiveSQLFile file = paths.get(Path.of(location.getPath()));
                          if (file != null) {
                            file.setLocationId(location.getId());
                            if (LOGGER.isTraceEnabled()) {
                              LOGGER.trace("Assigning created location id: {} to HiveSQLFile id: {}", location.getId(), file.getId());
                            }
                          }
                        }
                    );
              }
            });
      }
    }

    // Owner and group are taken from the parent location, if there is one
    private HdfsLocation createHdfsLocation(final ClusterPK clusterId, Path path, HdfsLocationPath parentLocation) {
      return HdfsLocation.builder()
          .clusterId(clusterId)
          .path(path.toString())
          .parentId(parentLocation != null ? parentLocation.locationId() : null)
          .permission("-rwxr-x--x")
          .userName(parentLocation != null ? parentLocation.owner() : null)
          .groupName(parentLocation != null ? parentLocation.group(): null)
          .build();
    }

    // Owner and group are taken from the parent location, if there is one
    private NodeLocation createNodeLocation(final ClusterPK clusterId, Path path, NodeLocationPath parentLocation) {
      return NodeLocation.builder()
          .clusterId(clusterId)
          .path(path.toString())
          .parentId(parentLocation != null ? parentLocation.locationId() : null)
          .permission("-rwxr-x--x")
          .userName(parentLocation != null ? parentLocation.owner() : null)
          .groupName(parentLocation != null ? parentLocation.group(): null)
          .build();
    }

    /**
     * Finds the HiveSQLFiles where locationId is missing and sets the id of the matching existing location.
     * @param managedClusterId the cluster whose files are processed
     */
    @Transactional
    public void setLocationIdsForFilesIfMissing(ManagedClusterPK managedClusterId) {
      // Same grouping and protocol stripping as createLocationsForFilesIfNotExist, but only
      // existing locations are looked up and nothing is created. The keys here are plain strings,
      // so a location's path must equal the stripped file path exactly.
      try(Stream<HiveSQLFile> stream =
          hiveSQLFileRepository.findAllWhereLocationIdIsNotSet(managedClusterId.getServerId(), managedClusterId.getClusterId())) {
        stream
            .collect(Collectors.groupingBy(HiveSQLFile::getLocationType))
            .forEach((key, value) -> {
              Map<String, HiveSQLFile> pathMap = value.stream()
                  .map(v -> {
                    FileSystemProtocol fsProtocol = FileSystemProtocol.fromPath(v.getPath());
                    if (fsProtocol == null) {
                      LOGGER.error(
                          "Could not determine file system protocol for path: {}! Could not update location for the HiveSqlFile!",
                          v.getPath());
                      return null;
                    }
                    String path = PathUtils.getPathWithoutProtocol(v.getPath(), fsProtocol);
                    if (path == null) {
                      return null;
                    }
                    return Map.entry(path, v);
                  })
                  .filter(Objects::nonNull)
                  .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue, (a, b) -> a));

              Set<? extends FSLocationPath> locations;

              if (key == HiveSqlLocationType.HDFS) {
                // Only paths that already have a location row come back. Files whose path has none
                // keep a null locationId until createLocationsForFilesIfNotExist makes one.
                locations = hdfsLocationService.getHdfsLocationIdsByPaths(managedClusterId, pathMap.keySet());
              } else if (key == HiveSqlLocationType.NODE) {
                locations = nodeLocationService.getNodeLocationIdsByPaths(managedClusterId, pathMap.keySet());
              } else if (key == HiveSqlLocationType.OZONE) {
                // OZONE files are left unchanged, with only a warning logged.
                locations = null;
                LOGGER.warn("OZONE location ID update is not yet implemented for HiveSQLFile properties.");
              } else {
                throw new IllegalStateException("Unknown location type: " + key);
              }

              if (locations != null) {
                locations.forEach(location -> {
                  // Locations whose path matches no stripped file path are ignored. The id is set
                  // on the managed entity and written when the transaction commits.
                  HiveSQLFile file = pathMap.get(location.path());
                  if (file != null) {
                    file.setLocationId(location.locationId());
                    if (LOGGER.isTraceEnabled()) {
                      LOGGER.trace("Setting location id: {} to HiveSQLFile id: {}",location.locationId(), file.getId());
                    }
                  }
                });
              }
            });
      }
    }

}
