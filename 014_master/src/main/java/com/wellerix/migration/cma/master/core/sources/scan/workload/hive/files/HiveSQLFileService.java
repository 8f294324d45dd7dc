/*
 * Manages HiveSQLFile records for a managed cluster: lookup, paged search, saving, initial
 * checksums, transition marking, and linking each file to an HDFS or node storage location.
 * Location linking has two steps. createLocationsForFilesIfNotExist creates location rows for
 * files whose path has none and assigns the new ids. setLocationIdsForFilesIfMissing then looks up
 * existing locations for files still without an id. Both steps group files by location type, strip
 * the protocol from each path and match the returned locations back to files by path.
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

import lombok.RequiredArgsConstructor;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Lombok generates a constructor over the final fields, which Spring uses for injection.
 */
@Service
@RequiredArgsConstructor
public class HiveSQLFileService implements HiveSQLFileProvider {

   private static final Logger LOGGER = LoggerFactory.getLogger(HiveSQLFileService.class);

   private final HiveSQLFileRepository hiveSQLFileRepository;
   private final Context context;
   private final HdfsLocationService hdfsLocationService;
   private final NodeLocationService nodeLocationService;

   /**
    * Transactional public entry point. In-class callers use the internal variant directly, so they
    * run in their own surrounding transaction.
    */
   @Transactional
   public List<HiveSQLFile> getHiveSQLFiles(Long serverId, String clusterId) {
      return getHiveSQLFilesInternal(serverId, clusterId);
   }

   private List<HiveSQLFile> getHiveSQLFilesInternal(Long serverId, String clusterId) {
      return hiveSQLFileRepository.findAllByServerIdAndClusterId(serverId, clusterId);
   }

   @Transactional
   public void saveAll(List<HiveSQLFile> files) {
      hiveSQLFileRepository.saveAll(files);
   }

   @Transactional
   public List<HiveSQLFile> getHiveSQLFiles(Long serverId, String clusterId, Collection<String> paths) {
      return hiveSQLFileRepository.findAllByServerIdAndClusterIdAndPathIsIn(serverId, clusterId, paths);
   }

   /**
    * Takes the checksum over the file's current content. An IOException is rethrown as
    * ApiException naming the file path.
    */
   public static void setInitialChecksum(HiveSQLFile f) {
      try {
         f.setInitialChecksum(FileUtils.checksum(f.getContent()));
      } catch (IOException e) {
         throw new ApiException("An error occurred while calculating the initial checksum for file %s"
               .formatted(f.getPath()), e);
      }
   }

   @Transactional
   public void setInitialChecksum(Long serverId, String clusterId) {
      // Only files without an initial checksum get one, so an existing baseline is never replaced.
      // peek sets each checksum as toList drains the stream. saveAllAndFlush then writes the
      // changes immediately rather than at commit.
      hiveSQLFileRepository.saveAllAndFlush(getHiveSQLFilesInternal(serverId, clusterId).stream()
            .filter(hiveSQLFile -> hiveSQLFile.getInitialChecksum() == null)
            .peek(HiveSQLFileService::setInitialChecksum).toList());
   }

   @Transactional
   public Page<HiveSQLFile> getHiveSQLFileViews(ManagedClusterPK managedClusterId, Long transitionId, int requestedPage,
                                                int pageSize, String keyword, List<Integer> labels) {
      // Branch choice, for example: a transitionId searches within that transition, and an empty
      // label list is sent as null. With no transition, keyword " " and no labels, files are
      // listed plainly. Keyword "etl" with no labels runs the keyword-only search. Any labels run
      // the combined search.
      if (transitionId != null) {
         return hiveSQLFileRepository.search(transitionId, keyword,
               CollectionUtils.isNotEmpty(labels) ? labels : null,
               PageRequest.of(requestedPage, pageSize));
      } else if (StringUtils.isBlank(keyword) && CollectionUtils.isEmpty(labels)) {
         return hiveSQLFileRepository.findAllByServerIdAndClusterId(managedClusterId.getServerId(),
               managedClusterId.getClusterId(), PageRequest.of(requestedPage, pageSize));
      } else if (CollectionUtils.isEmpty(labels)){
         return hiveSQLFileRepository.searchOnlyKeyword(managedClusterId.getServerId(),
               managedClusterId.getClusterId(), keyword, PageRequest.of(requestedPage, pageSize));
      } else {
         return hiveSQLFileRepository.search(managedClusterId.getServerId(),
               managedClusterId.getClusterId(),
               keyword,
               CollectionUtils.isEmpty(labels) ? null : labels,
               PageRequest.of(requestedPage, pageSize));
      }
   }

   @Override
   @Transactional
   public void updateLastTransitionId(List<HiveSQLFile> hiveSQLFiles, Long transitionId) {
      // Only files that are ready for transition are stamped and saved; the rest are left
      // unchanged and not saved.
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
    * Creates HDFS and Node locations for files without one and associates these to the HiveSqlFile entities.
    */
   @Transactional
   public void createLocationsForFilesIfNotExist(ManagedClusterPK managedClusterId) {
      // The cluster key is derived once and reused for every location built in the callbacks
      // below.
      ClusterPK clusterId = ClusterUtils.getClusterId(managedClusterId);
      // The repository returns a stream, and the try block closes it once the grouping has
      // consumed it.
      try (var stream = hiveSQLFileRepository.findAllFilesWhereLocationNotExist(
            managedClusterId.getServerId(), managedClusterId.getClusterId())) {

         // Grouping by location type lets each group go to the matching location service.
         stream.collect(Collectors.groupingBy(HiveSQLFile::getLocationType))
            .forEach((key, value) -> {
               Map<Path, HiveSQLFile> paths = value.stream().map(
                        v -> {
                           // The protocol is detected from the path. When it cannot be detected,
                           // the file is logged and left without a location.
                           FileSystemProtocol fsProtocol = FileSystemProtocol.fromPath(v.getPath());
                           if (fsProtocol == null) {
                              LOGGER.error("Could not determine file system protocol for path: {}! Could not create" +
                                           " location for the HiveSqlFile!", v.getPath());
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

               List<? extends BaseLocation> createdLocations;
               if (key == HiveSqlLocationType.HDFS) {
                  // The service receives the whole path set and a factory. The factory builds each
                  // new entity from its path and the parent location info, which may be null.
                  createdLocations = hdfsLocationService.createHdfsLocations(managedClusterId, paths.keySet(),
                        (path, parentLocation) -> {
                           return createHdfsLocation(clusterId, path, parentLocation);
                        });

               } else if (key == HiveSqlLocationType.NODE) {
                  createdLocations = nodeLocationService.createNodeLocations(managedClusterId, paths.keySet(),
                        (path, parentLocation) -> {
                           return createNodeLocation(clusterId, path, parentLocation);
                        });
               } else if (key == HiveSqlLocationType.OZONE) {
                  // OZONE files are only logged and stay without a location; they come back in
                  // later calls because they still have none.
                  createdLocations = null;
                  LOGGER.warn("OZONE location creation is not yet implemented for HiveSQLFile");
               } else {
                  // Any other type throws, which ends the whole call and, as a runtime exception,
                  // rolls back the transaction by default.
                  throw new IllegalStateException("Unknown location type: " + key);
               }
               if (createdLocations != null) {
                  createdLocations.forEach(
                        location -> {
                           // The location's path is turned into a Path so it matches the map keys.
                           // Spellings that Path normalises, such as a trailing slash, still
                           // match.
                           HiveSQLFile file = paths.get(Path.of(location.getPath()));
                           if (file != null) {
                              // No explicit save follows; the change relies on the file being a
                              // managed entity in this transaction.
                              file.setLocationId(location.getId());
                              if (LOGGER.isTraceEnabled()) {
                                 LOGGER.trace("Assigning created location id: {} to HiveSQLFile id: {}",
                                       location.getId(), file.getId());
                              }
                           }
                        });
               }
            });
      }
   }

   private HdfsLocation createHdfsLocation(final ClusterPK clusterId, Path path,
                                           HdfsLocationPath parentLocation) {
      // Owner and group come from the parent location, or stay null without a parent. The
      // permission is always the fixed string shown.
      return HdfsLocation.builder()
            .clusterId(clusterId)
            .path(path.toString())
            .parentId(parentLocation != null ? parentLocation.locationId() : null)
            .permission("-rwxr-x--x")
            .userName(parentLocation != null ? parentLocation.owner() : null)
            .groupName(parentLocation != null ? parentLocation.group() : null)
            .build();
   }

   private NodeLocation createNodeLocation(final ClusterPK clusterId, Path path,
                                           NodeLocationPath parentLocation) {
      // Mirrors createHdfsLocation, building a node location with the same parent-derived owner,
      // group and fixed permission.
      return NodeLocation.builder()
            .clusterId(clusterId)
            .path(path.toString())
            .parentId(parentLocation != null ? parentLocation.locationId() : null)
            .permission("-rwxr-x--x")
            .userName(parentLocation != null ? parentLocation.owner() : null)
            .groupName(parentLocation != null ? parentLocation.group() : null)
            .build();
   }

   /**
    * Retrieves the location IDs for files that haven't set it already.
    */
   @Transactional
   public void setLocationIdsForFilesIfMissing(ManagedClusterPK managedClusterId) {
      // Picks up files the creation step could not link and those whose location already existed
      // before.
      try (var stream = hiveSQLFileRepository.findAllWhereLocationIdIsNotSet(
            managedClusterId.getServerId(), managedClusterId.getClusterId())) {

         stream.collect(Collectors.groupingBy(HiveSQLFile::getLocationType))
            .forEach((key, value) -> {
               // Unlike the creation step, keys here are plain strings, so matching below needs
               // the location path to equal the stripped path exactly.
               Map<String, HiveSQLFile> pathMap = value.stream()
                  .map(v -> {
                     FileSystemProtocol fsProtocol = FileSystemProtocol.fromPath(v.getPath());
                     if (fsProtocol == null) {
                        LOGGER.error("Could not determine file system protocol for path: {}! Could not update" +
                                     " location for the HiveSqlFile!", v.getPath());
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
                  // Only ids of existing locations are fetched; paths with no location return
                  // nothing and their files stay unset.
                  locations = hdfsLocationService.getHdfsLocationIdsByPaths(managedClusterId, pathMap.keySet());

               } else if (key == HiveSqlLocationType.NODE) {
                  locations = nodeLocationService.getNodeLocationIdsByPaths(managedClusterId, pathMap.keySet());
               } else if (key == HiveSqlLocationType.OZONE) {
                  // OZONE files are logged and skipped, as in the creation step.
                  locations = null;
                  LOGGER.warn("OZONE location ID update is not yet implemented for HiveSQLFile properties.");
               } else {
                  // An unknown type aborts the whole call, as in the creation step.
                  throw new IllegalStateException("Unknown location type: " + key);
               }
               if (locations != null) {
                  locations.forEach(
                     location -> {
                        // A location whose path matches no file key is ignored.
                        HiveSQLFile file = pathMap.get(location.path());
                        if (file != null) {
                           file.setLocationId(location.locationId());
                           if (LOGGER.isTraceEnabled()) {
                              LOGGER.trace("Setting location id: {} to HiveSQLFile id: {}",
                                 location.locationId(), file.getId());
                           }
                        }
                     });
               }
            });
      }
   }
}
