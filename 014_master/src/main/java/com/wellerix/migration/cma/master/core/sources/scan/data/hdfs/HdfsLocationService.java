/*
 * Stores and queries the HDFS files and folders of source clusters as rows that link to parent
 * rows by path. A folder scan enters through saveHdfsLocations: scanned children are merged into
 * stored rows, new paths become rows, and rows the scan no longer sees are removed or flagged as
 * DELETED. A snapshottable scan refreshes the snapshottable fields of the cluster instead. Missing
 * ancestor folders are created on demand in a separate transaction under a lock. Before removing
 * rows, the code asks the location map service which of them are mapped and keeps those with a
 * DELETED status, then clears labels and records change events. Read methods page rows by cluster,
 * keyword, label, parent or related Hive services, and attach the matching Hive tables and
 * databases by path.
 */
package com.wellerix.migration.cma.master.core.sources.scan.data.hdfs;

import static com.wellerix.migration.cma.master.commons.domain.scan.data.FSLocationStatus.MODIFIED;
import static com.wellerix.migration.cma.master.commons.domain.scan.data.FSLocationStatus.NEW;
import static com.wellerix.migration.cma.master.commons.domain.scan.data.FSLocationStatus.SCANNED;
import static com.wellerix.migration.cma.master.commons.utils.ClusterUtils.getClusterId;
import static com.wellerix.migration.cma.master.commons.utils.FileUtils.addTailingSlash;
import static java.util.Comparator.comparingInt;

import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterKerberosPrincipal;
import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterPK;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;
import com.wellerix.migration.cma.master.commons.domain.mapping.MappingStatus;
import com.wellerix.migration.cma.master.commons.domain.scan.data.BaseLocation;
import com.wellerix.migration.cma.master.commons.domain.scan.data.FSLocationStatus;
import com.wellerix.migration.cma.master.commons.domain.scan.data.FolderCreationType;
import com.wellerix.migration.cma.master.commons.domain.scan.data.HdfsLocation;
import com.wellerix.migration.cma.master.commons.domain.scan.data.HdfsLocationChangeEvent;
import com.wellerix.migration.cma.master.commons.domain.scan.data.HdfsLocationMap;
import com.wellerix.migration.cma.master.commons.domain.scan.data.HiveDatabase;
import com.wellerix.migration.cma.master.commons.domain.scan.data.HiveTable;
import com.wellerix.migration.cma.master.commons.exceptions.ValidationException;
import com.wellerix.migration.cma.master.commons.kerberos.KerberosConfigProvider;
import com.wellerix.migration.cma.master.commons.sources.scan.data.FSActionType;
import com.wellerix.migration.cma.master.commons.sources.scan.data.FSScanningModeType;
import com.wellerix.migration.cma.master.commons.sources.scan.data.hdfs.HdfsLocationProvider;
import com.wellerix.migration.cma.master.commons.sources.scan.data.hdfs.HdfsLocationWithHiveTables;
import com.wellerix.migration.cma.master.commons.sources.scan.data.hdfs.HdfsScanFolderResult;
import com.wellerix.migration.cma.master.commons.sources.scan.data.hdfs.HdfsSnapshottableResult;
import com.wellerix.migration.cma.master.core.labels.assignments.HdfsLocationLabelsService;
import com.wellerix.migration.cma.master.core.mapping.hdfs.HdfsLocationMapService;
import com.wellerix.migration.cma.master.core.sources.clusters.SourceKerberosPrincipalService;
import com.wellerix.migration.cma.master.core.sources.scan.data.FSLocationService;
import com.wellerix.migration.cma.master.core.sources.scan.data.HdfsLocationChangeEventService;
import com.wellerix.migration.cma.master.core.sources.scan.data.hive.HiveDatabaseService;
import com.wellerix.migration.cma.master.core.sources.scan.data.hive.HiveTableService;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotNull;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnExpression;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Lazy;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.validation.annotation.Validated;

@Slf4j
@Validated
@Service
@RequiredArgsConstructor
@ConditionalOnExpression("#{'${cma.instance.type}' != 'agent'}")
public class HdfsLocationService extends FSLocationService<HdfsLocation>
    implements HdfsLocationProvider {
  private final HdfsLocationRepository hdfsLocationRepository;
  private final HiveTableService hiveTableService;
  private final HiveDatabaseService hiveDatabaseService;
  private final SourceKerberosPrincipalService sourceKerberosPrincipalService;
  private final HdfsLocationLabelsService hdfsLocationLabelsService;
  private final KerberosConfigProvider kerberosConfigProvider;
  private final ApplicationContext applicationContext;
  /**
   * Used only to save the change events of stored rows matched by a folder scan; DELETE and CREATE
   * events go through hdfsLocationChangeEventService instead.
   */
  private final HdfsLocationChangeEventService changeEventService;
  private final HdfsLocationChangeEventService hdfsLocationChangeEventService;
  /**
   * Not final, so the Lombok constructor leaves it out; the setter below sets it instead.
   */
  private HdfsLocationMapService hdfsLocationMapService;

  @Autowired
  public void setHdfsLocationMapService(@Lazy HdfsLocationMapService hdfsLocationMapService) {
    this.hdfsLocationMapService = hdfsLocationMapService;
  }

  /**
   * Looks up the parent row by path after removing the trailing slash. When no row exists and the
   * path is not empty, the whole ancestor chain is created in a separate transaction. For an empty
   * path nothing is created and the plain lookup result is returned as is.
   */
  private HdfsLocation getOrCreateParentInternal(ClusterPK clusterPK, String parentPath) {
    parentPath = removeTrailingSlash(parentPath);
    HdfsLocation parentLocation =
        hdfsLocationRepository.findByClusterIdAndPath(clusterPK, parentPath);
    if (parentLocation == null && !parentPath.isEmpty()) {
      // The call goes through the bean from the application context rather than through this, so
      // Spring's proxy applies the REQUIRES_NEW transaction of createParentWithLock; a direct
      // self-call would skip it.
      parentLocation = applicationContext.getBean(HdfsLocationService.class)
          .createParentWithLock(clusterPK, parentPath);
    }
    return parentLocation;
  }

  /**
   * Runs in its own transaction, which commits when the method returns, so the created parents are
   * visible to the caller's transaction. It first re-reads the parent with a locking query,
   * because another scan may have created it after the unlocked lookup, and builds the missing
   * chain only if the row is still absent. The synchronized block serializes creation among
   * threads using this instance.
   */
  @Transactional(propagation = Propagation.REQUIRES_NEW)
  public HdfsLocation createParentWithLock(ClusterPK clusterPK, String parentPath) {
    HdfsLocation parentLocation =
        hdfsLocationRepository.findByClusterIdAndPathWithLock(clusterPK, parentPath);
    if (parentLocation == null) {
      synchronized (this) {
        // The appended slash makes createParentLocations treat parentPath itself as the first path
        // to find or create: for "/a/b" it receives "/a/b/", cuts back to "/a/b", then recurses to
        // "/a".
        parentLocation =
            createParentLocations(hdfsLocationRepository, clusterPK, parentPath + "/");
      }
    }
    return parentLocation;
  }

  /**
   * Finds or creates the row for everything before the last slash of path, recursing upward first
   * so each new row can point at its parent. Trace for "/a/b/": "/a/b" is missing, so the
   * recursion on "/a/b" looks for "/a"; the recursion on "/a" cuts to "", which is blank and
   * returns null. "/a" is then saved with no parent, and "/a/b" is saved with "/a" as its parent.
   * An existing row stops the recursion at that level.
   */
  private static HdfsLocation createParentLocations(HdfsLocationRepository hdfsLocationRepository,
      ClusterPK clusterPK, String path) {
    String parentPath = path.substring(0, path.lastIndexOf("/"));
    if (StringUtils.isBlank(parentPath)) {
      return null;
    }
    return Optional.ofNullable(
            hdfsLocationRepository.findByClusterIdAndPath(clusterPK, parentPath))
        .orElseGet(() -> {
          HdfsLocation parent = createParentLocations(hdfsLocationRepository, clusterPK, parentPath);
          // Flushed so the row is written before the caller one level down saves a child that
          // points at it. The single "d" permission marks the row as a folder for isFolder.
          return hdfsLocationRepository.saveAndFlush(HdfsLocation.builder()
              .clusterId(clusterPK)
              .path(parentPath)
              .parentId(parent != null ? parent.getId() : null)
              .parent(parent)
              .permission("d") // directory
              .build());
        });
  }

  /**
   * Reconciles the stored children of one scanned folder with the scan result. Matched rows are
   * merged and marked SCANNED, unmatched stored rows may be removed or flagged as deleted, and
   * scanned paths with no stored row become new rows. The merged and new rows are returned after
   * one final save and flush.
   */
  @Override
  @Transactional
  public List<HdfsLocation> saveHdfsLocations(HdfsScanFolderResult hdfsScanFolderResult,
      boolean deleteNonScannedLocations) {

    if (hdfsScanFolderResult == null) {
      // If nothing was scanned just return.
      return List.of();

    }

    // A null list is treated as empty, so every stored child counts as not scanned.
    List<HdfsLocation> scannedHdfsLocations = Optional.ofNullable(hdfsScanFolderResult.scannedHdfsLocations()).orElse(List.of());

    ClusterPK clusterId = hdfsScanFolderResult.clusterId();
    List<HdfsLocation> scannedProcessed = new ArrayList<>();


    // Makes sure the scanned folder has a row, creating any missing ancestors, so its children can
    // be linked to it.
    HdfsLocation parentLocation = getOrCreateParentInternal(clusterId, hdfsScanFolderResult.parentPath());

    // Keyed by path; Collectors.toMap throws IllegalStateException if two stored children share a
    // path, which aborts the whole save.
    Map<String, HdfsLocation> hdfsPaths = hdfsLocationRepository.findByClusterIdAndParent(clusterId, parentLocation)
        .stream().collect(Collectors.toMap(BaseLocation::getPath, location -> location));

    // Entries are removed below as stored rows match them, so whatever remains afterwards are the
    // paths seen for the first time. Duplicate scanned paths also make toMap throw.
    Map<String, HdfsLocation> scannedHdfsLocationMap = scannedHdfsLocations
        .stream().collect(Collectors.toMap(BaseLocation::getPath, location -> location));

    // The principal of the scanning user; it is added to every merged or new row and removed from
    // rows the scan no longer sees.
    ClusterKerberosPrincipal clusterKerberosPrincipal = sourceKerberosPrincipalService
        .getOrCreateSourceKerberosPrincipal(hdfsScanFolderResult.kerberosPrincipal());

    List<HdfsLocation> locationsToDelete = new ArrayList<>();
    for (Map.Entry<String, HdfsLocation> hdfsPathEntry : hdfsPaths.entrySet()) {
      HdfsLocation locationEntity = hdfsPathEntry.getValue();
      // Every stored child is re-linked to the current parent row, including rows that end up
      // deleted.
      locationEntity.setParent(parentLocation);
      locationEntity.setParentId(parentLocation != null ? parentLocation.getId() : null);

      if (scannedHdfsLocationMap.containsKey(hdfsPathEntry.getKey())) {

        HdfsLocation scannedLocation = scannedHdfsLocationMap.get(hdfsPathEntry.getKey());
        mergeLocationToEntity(locationEntity, scannedLocation, clusterKerberosPrincipal);
        // Closes the open CREATE events of a matched row: a CREATE event with no completion time
        // gets the modification time just merged from the scan. For example, a folder made through
        // createNewHdfsFolders has its pending CREATE event closed the first time a scan reports
        // its path.
        locationEntity.getHdfsLocationChangeEvents().stream()
                .filter(snapshotChangeEvent -> snapshotChangeEvent.getActionType() == FSActionType.CREATE)
                .filter(snapshotChangeEvent -> snapshotChangeEvent.getCompletedAt()==null)
                .forEach(snapshotChangeEvent -> snapshotChangeEvent.setCompletedAt(locationEntity.getModificationTime()));
        changeEventService.saveAll(locationEntity.getHdfsLocationChangeEvents());
        // Set after the merge, so SCANNED replaces any status that mergeLocationToEntity copied
        // from the scanned object.
        locationEntity.setLocationStatus(SCANNED);
        scannedProcessed.add(locationEntity);
        scannedHdfsLocationMap.remove(hdfsPathEntry.getKey());
      } else if (deleteNonScannedLocations &&
          isTypeMatch(locationEntity, hdfsScanFolderResult.fsScanningModeType()) &&
          !FSScanningModeType.NEW_FOLDER_ONLY.equals(hdfsScanFolderResult.fsScanningModeType())) {
        // A stored child missing from the scan is considered for deletion only when deletion is
        // requested, its type fits the scan mode, and the mode is not NEW_FOLDER_ONLY.
        // collectLocationsToDelete may instead just drop this scan's principal and keep the row.
        locationsToDelete.addAll(collectLocationsToDelete(clusterKerberosPrincipal, locationEntity));
      }
    }

    // Runs before new rows are created, so the mapping and label checks see only rows that already
    // existed.
    performDeleteOrStatusUpdate(locationsToDelete);

    // New rows are added after the deletions, and the combined list gets the final save and flush.
    scannedProcessed.addAll(createNewEntities(scannedHdfsLocationMap, parentLocation, clusterKerberosPrincipal));

    return hdfsLocationRepository.saveAllAndFlush(scannedProcessed);
  }

  /**
   * Deletes the collected rows, except rows tied to a migration mapping, which are kept with the
   * DELETED status. The list is ordered longest path first, so each child is handled before its
   * parent; this lets a kept child add its parent's id to the mapped set before the parent is
   * reached. After both mapping checks, the labels of all collected rows are removed, but only
   * rows still SCANNED are deleted. Rows of any other status, such as NEW or unmapped MODIFIED
   * rows, remain as they are.
   */
  private void performDeleteOrStatusUpdate(List<HdfsLocation> locationsToDelete) {

    if (locationsToDelete.isEmpty()) {
      return;
    }
    List<HdfsLocation> sortedLocations = new ArrayList<>(locationsToDelete);
    // Example: [/a, /a/b/c, /a/b] becomes [/a/b/c, /a/b, /a].
    sortedLocations.sort(comparingInt((HdfsLocation loc) -> loc.getPath().length()).reversed());

    // Rows mapped as a source are marked first; the target check that follows then sees their new
    // DELETED status.
    setDeletedFlagIfMappedTo(sortedLocations);
    setDeletedFlagIfMappedFrom(sortedLocations);

    // At this point all the mapped locations should be set to Deleted status
    hdfsLocationLabelsService.deleteLocationLabelsByHdfsLocation(sortedLocations);

    // Remove all locations with scanned status.
    hdfsLocationRepository.deleteAll(sortedLocations.stream()
        .filter(hdfsLocation -> hdfsLocation.getLocationStatus().equals(SCANNED)).toList());
  }

  private void setDeletedFlagIfMappedFrom(List<HdfsLocation> locationsToDeleteOrdered) {
    // The ids of all collected rows go to the map service in one call; the returned map entries
    // give the set of row ids that are mapped as targets.
    Set<Long> mappedFsLocationsAsTarget = hdfsLocationMapService.searchTargetMapped(locationsToDeleteOrdered
            .stream().map(BaseLocation::getId).toList())
        .stream().map(HdfsLocationMap::getHdfsLocationId).collect(Collectors.toSet());

    /* Locations mapped as a target are kept: scanned or modified ones get the DELETED status.
       Their parents are added to the mapped set, so they are kept as well. */
    List<HdfsLocation> keepButDeletedStatusLocations = locationsToDeleteOrdered.stream()
        .filter(hdfsLocation -> mappedFsLocationsAsTarget.contains(hdfsLocation.getId()))
        .peek(location -> {
          // Only SCANNED or MODIFIED rows change to DELETED here; a kept row with another status,
          // for example NEW, keeps that status.
          if (location.getLocationStatus().equals(SCANNED) || location.getLocationStatus().equals(MODIFIED)) {
            location.setLocationStatus(FSLocationStatus.DELETED);

          }
          // The parent id is added while the sequential stream runs, so the parent passes the
          // filter when it comes later in the longest-first list. Example: with /a/b mapped in
          // [/a/b/c, /a/b, /a], /a/b adds the id of /a, so /a is kept too, while /a/b/c, if still
          // SCANNED, is deleted.
          mappedFsLocationsAsTarget.add(location.getParentId());
        }).toList();

    // Saved before the final delete filter so the new status is stored, and every kept row also
    // gets a DELETE change event below.
    hdfsLocationRepository.saveAll(keepButDeletedStatusLocations);

    List<HdfsLocationChangeEvent> deleteEvents = keepButDeletedStatusLocations.stream()
        .map(loc -> buildHdfsLocationEvent(FSActionType.DELETE, loc.getId()))
        .collect(Collectors.toList());
    hdfsLocationChangeEventService.saveAll(deleteEvents);

  }

  /**
   * Follows the same walk as the target check, but every row mapped as a source becomes DELETED
   * whatever its previous status. Its parent is kept in the same way, and the kept rows are saved
   * and given DELETE events.
   */
  private void setDeletedFlagIfMappedTo(List<HdfsLocation> locationsToDeleteOrdered) {
    // Perform migration mapping check for all locations that are subject for deletion.
    Set<Long> mappedFsLocationsAsSource = hdfsLocationMapService.searchSourceMapped(locationsToDeleteOrdered
            .stream().map(BaseLocation::getId).toList())
        .stream().map(HdfsLocationMap::getHdfsLocationId).collect(Collectors.toSet());

    /* Locations mapped as a source are kept with the DELETED status.
       Their parents are added to the mapped set, so they are kept as well. */
    List<HdfsLocation> keepButDeletedStatusLocations = locationsToDeleteOrdered.stream()
        .filter(hdfsLocation -> mappedFsLocationsAsSource.contains(hdfsLocation.getId()))
        .peek(location -> {
          location.setLocationStatus(FSLocationStatus.DELETED);
          mappedFsLocationsAsSource.add(location.getParentId());
        }).toList();

    hdfsLocationRepository.saveAll(keepButDeletedStatusLocations);

    List<HdfsLocationChangeEvent> deleteEvents = keepButDeletedStatusLocations.stream()
        .map(loc -> buildHdfsLocationEvent(FSActionType.DELETE, loc.getId()))
        .collect(Collectors.toList());
    hdfsLocationChangeEventService.saveAll(deleteEvents);

  }

  /**
   * Turns the scanned paths that had no stored row into new rows under parentLocation and adds the
   * scan principal to them. It saves the rows, then registers them with the location map and the
   * labels service through parentLocation. Null map values are skipped.
   */
  private List<HdfsLocation> createNewEntities(Map<String, HdfsLocation> scannedHdfsLocationMap,
      HdfsLocation parentLocation,
      ClusterKerberosPrincipal clusterKerberosPrincipal) {
    List<HdfsLocation> scannedProcessed = new ArrayList<>();
    for (HdfsLocation location : scannedHdfsLocationMap.values()) { // All new locations
      if (location != null) {
        location.setParent(parentLocation);
        location.setParentId(parentLocation != null ? parentLocation.getId() : null);
        setSourceKerberosPrincipals(location, clusterKerberosPrincipal);

        scannedProcessed.add(location);
      }
    }

    // Create new scanned entities.
    scannedProcessed = hdfsLocationRepository.saveAll(scannedProcessed);

    // Both steps follow the save because they work on the saved rows; each does nothing when there
    // is no parent row.
    addScannedToLocationMap(parentLocation, scannedProcessed);
    addScannedToCollections(parentLocation, scannedProcessed);
    return scannedProcessed;
  }

  /**
   * Passes the parent id and the new child ids to the labels service; skipped for rows without a
   * parent and when nothing new was created.
   */
  private void addScannedToCollections(HdfsLocation parentLocation,
      List<HdfsLocation> scannedProcessed) {
    if (parentLocation != null && CollectionUtils.isNotEmpty(scannedProcessed)) {
      hdfsLocationLabelsService.createNewChildHdfsLocationLabels(parentLocation.getId(),
          scannedProcessed.stream()
              .map(BaseLocation::getId).toList());
    }
  }

  /**
   * Registers the new children with the map service under the parent id. With no parent row the
   * step is skipped, while a parent with an empty list still makes the call.
   */
  private void addScannedToLocationMap(HdfsLocation parentLocation,
      List<HdfsLocation> scannedProcessed) {
    if (parentLocation != null) {
      hdfsLocationMapService.addChildrenToLocationMap(parentLocation.getId(), scannedProcessed);
    }
  }

  /**
   * Removes the scanning principal from the row's principals. If other principals remain, the row
   * is saved with the reduced set and nothing is returned. If none remain, the row is returned for
   * deletion, preceded for folders by every stored row under its path, deepest first. Example: a
   * row seen by principals P1 and P2 that a scan as P1 no longer finds keeps only P2 and survives;
   * a row seen only by P1 is returned with its subtree.
   */
  private List<HdfsLocation> collectLocationsToDelete(
      ClusterKerberosPrincipal clusterKerberosPrincipal, HdfsLocation locationEntity) {
    List<HdfsLocation> deletedLocations = new ArrayList<>();
    if (clusterKerberosPrincipal != null && !CollectionUtils.isEmpty(
        locationEntity.getKerberosPrincipals())) {
      locationEntity.getKerberosPrincipals().remove(clusterKerberosPrincipal);
    }

    if (CollectionUtils.isEmpty(locationEntity.getKerberosPrincipals())) {
      if (isFolder(locationEntity)) {
        // The added slash keeps siblings that share a prefix out: for "/data" only rows under
        // "/data/" match, not "/data2".
        List<HdfsLocation> hdfsSubLocations = hdfsLocationRepository.findAllSubByClusterIdAndPathStartingWith(
                locationEntity.getClusterId(), addTailingSlash(locationEntity.getPath())).stream()
            .sorted((p1, p2) -> Long.compare(p2.getPath().length(), p1.getPath().length())).toList();
        deletedLocations.addAll(hdfsSubLocations);
      }
      deletedLocations.add(locationEntity);

    } else {
      // The row stays because another principal still sees it.
      hdfsLocationRepository.save(locationEntity);
    }

    return deletedLocations;
  }

  /**
   * Refreshes snapshottable data for a cluster. Every snapshottable flag of the cluster is cleared
   * first. The fields from the result are then merged into the stored rows, and unknown
   * directories become new rows, with their missing parents created too. Finally the repository's
   * snapshottable parent update runs once for each row, with that row's id and path.
   */
  @Override
  @Transactional
  public List<HdfsLocation> saveHdfsLocations(HdfsSnapshottableResult result) {

    ClusterPK clusterId = result.clusterId();

    // Cleared before the empty check, so an empty or null list of directories still leaves the
    // cluster with no snapshottable flags.
    hdfsLocationRepository.updateSnapshotFlagsToNull(clusterId); // Set snapshottable flag to null, we will be updating it right after this step

    List<HdfsLocation> scannedHdfsDirectories = result.scannedHdfsLocations();
    if (CollectionUtils.isEmpty(scannedHdfsDirectories)) {
      return List.of();
    }

    // Rows are loaded in one query and keyed by path, and only rows of this cluster are kept. New
    // rows are put into this map below, so they also take part in the parent update and the final
    // save.
    Map<String, HdfsLocation> hdfsLocations = hdfsLocationRepository.findByClusterIdAndPathIn(clusterId, scannedHdfsDirectories.stream()
                .map(BaseLocation::getPath).toList())
        .stream().filter(location -> clusterId.equals(location.getClusterId()))
        .collect(Collectors.toMap(BaseLocation::getPath, location -> location));

    scannedHdfsDirectories.forEach(hdfsDirectory -> {
      if (hdfsLocations.containsKey(hdfsDirectory.getPath())) {
        HdfsLocation locationEntity = hdfsLocations.get(hdfsDirectory.getPath());
        // A null principal leaves the row's principal set untouched.
        mergeLocationToEntity(locationEntity, hdfsDirectory, null);
      } else {
        // Path.getParent returns null for "/"; the root is never stored as a row, so it is skipped.
        Path parent = Path.of(hdfsDirectory.getPath()).getParent();
        if (parent == null) {
          return;
        }
        String parentPath = parent.toString();
        HdfsLocation parentLocation = getOrCreateParentInternal(clusterId, parentPath);
        hdfsDirectory.setParentId(parentLocation != null ? parentLocation.getId() : null);
        hdfsDirectory.setParent(parentLocation);
        // The saved row is added with its id, so the update loop below covers it.
        hdfsLocations.put(hdfsDirectory.getPath(), hdfsLocationRepository.save(hdfsDirectory));
      }
    });

    // Issues one repository update for each row, passing its id and path.
    hdfsLocations.values().forEach(hdfsLocation ->
        hdfsLocationRepository.updateSnapshottableParentIdByPath(clusterId, hdfsLocation.getId(), hdfsLocation.getPath()));

    return hdfsLocationRepository.saveAllAndFlush(hdfsLocations.values());
  }

  /**
   * Copies only the non-null fields of the scanned object, so values a scan did not report stay as
   * stored. The permission is taken only when it is longer than one character. A bare "d", as
   * createParentLocations writes for parent rows, never overwrites a full string such as
   * "drwxr-xr-x", while such a string does replace a stored "d". The principal is added last.
   */
  private static void mergeLocationToEntity(HdfsLocation locationEntity, HdfsLocation scannedLocation,
      ClusterKerberosPrincipal clusterKerberosPrincipal) {

    if (scannedLocation.getReplication() != null) {
      locationEntity.setReplication(scannedLocation.getReplication());
    }

    if (scannedLocation.getModificationTime() != null) {
      locationEntity.setModificationTime(scannedLocation.getModificationTime());
    }

    if (scannedLocation.getAccessTime() != null) {
      locationEntity.setAccessTime(scannedLocation.getAccessTime());
    }

    if (scannedLocation.getPreferredBlockSize() != null) {
      locationEntity.setPreferredBlockSize(scannedLocation.getPreferredBlockSize());
    }

    if (scannedLocation.getBlocksCount() != null) {
      locationEntity.setBlocksCount(scannedLocation.getBlocksCount());
    }

    if (scannedLocation.getFileSize() != null) {
      locationEntity.setFileSize(scannedLocation.getFileSize());
    }

    if (scannedLocation.getNsQuota() != null) {
      locationEntity.setNsQuota(scannedLocation.getNsQuota());
    }

    if (scannedLocation.getDsQuota() != null) {
      locationEntity.setDsQuota(scannedLocation.getDsQuota());
    }

    if (scannedLocation.getPermission() != null && scannedLocation.getPermission().length() > 1) {
      locationEntity.setPermission(scannedLocation.getPermission());
    }

    if (scannedLocation.getUserName() != null) {
      locationEntity.setUserName(scannedLocation.getUserName());
    }

    if (scannedLocation.getGroupName() != null) {
      locationEntity.setGroupName(scannedLocation.getGroupName());
    }

    if (scannedLocation.getSnapshottable() != null) {
      locationEntity.setSnapshottable(scannedLocation.getSnapshottable());
    }

    if (scannedLocation.getSnapshottableParentId() != null) {
      locationEntity.setSnapshottableParentId(scannedLocation.getSnapshottableParentId());
    }

    if (scannedLocation.getLocationStatus() != null) {
      locationEntity.setLocationStatus(scannedLocation.getLocationStatus());
    }
    setSourceKerberosPrincipals(locationEntity, clusterKerberosPrincipal);
  }

  /**
   * Adds the principal to the row's set, creating the set when it is null; a null principal
   * changes nothing.
   */
  private static void setSourceKerberosPrincipals(HdfsLocation locationEntity,
      ClusterKerberosPrincipal clusterKerberosPrincipal) {
    if (clusterKerberosPrincipal != null) {
      if (locationEntity.getKerberosPrincipals() == null) {
        locationEntity.setKerberosPrincipals(new HashSet<>());
      }
      locationEntity.getKerberosPrincipals().add(clusterKerberosPrincipal);
    }
  }

  /**
   * ALL matches every row; any other mode matches folders only, so that mode never removes files.
   */
  private boolean isTypeMatch(HdfsLocation location, FSScanningModeType fsScanningModeType) {
    return fsScanningModeType == FSScanningModeType.ALL || isFolder(location);
  }

  /**
   * StringUtils.startsWith returns false for a null permission, so a row without a permission
   * counts as a file.
   */
  private boolean isFolder(HdfsLocation location) {
    // Directory permissions start with 'd'
    return StringUtils.startsWith(location.getPermission(), "d");
  }


  /**
   * Picks one of four repository queries. A transition id takes precedence and ignores the managed
   * cluster, and an empty label list is passed as null. Otherwise: with no keyword and no labels,
   * the whole cluster is listed; with no labels, the keyword-only search runs; with any labels,
   * the combined search runs with the keyword as given, even when it is blank.
   */
  @Transactional
  public Page<HdfsLocation> getHdfsLocations(ManagedClusterPK managedClusterId,
      int requestedPage, int pageSize,
      String keyword, List<Integer> labels,
      Long transitionId) {

    if (transitionId != null) {
      return hdfsLocationRepository.search(transitionId, keyword,
          CollectionUtils.isNotEmpty(labels) ? labels : null,
          PageRequest.of(requestedPage, pageSize));
    }
    ClusterPK clusterId = getClusterId(managedClusterId);
    if (StringUtils.isBlank(keyword) && CollectionUtils.isEmpty(labels)) {
      return hdfsLocationRepository.findAllByClusterId(clusterId,
          PageRequest.of(requestedPage, pageSize));
    } else if (CollectionUtils.isEmpty(labels)) {
      return hdfsLocationRepository.searchOnlyKeyword(clusterId, keyword,
          PageRequest.of(requestedPage, pageSize));
    } else {
      return hdfsLocationRepository.search(clusterId, keyword,
          CollectionUtils.isEmpty(labels) ? null : labels,
          PageRequest.of(requestedPage, pageSize));
    }
  }

  @Transactional(readOnly = true)
  public List<HdfsLocation> getHdfsLocationsByIdList(List<Long> hdfsLocationIds) {
    return hdfsLocationRepository.findAllByIdIsIn(hdfsLocationIds);
  }

  /**
   * An empty or null collection returns an empty list without a query.
   */
  @Transactional(readOnly = true)
  public List<HdfsLocation> getHdfsLocationsByPaths(ManagedClusterPK managedClusterId, Collection<String> paths) {
    if (CollectionUtils.isEmpty(paths)) {
      return Collections.emptyList();
    }

    ClusterPK clusterId = getClusterId(managedClusterId);
    return hdfsLocationRepository.findByClusterIdAndPathIn(clusterId, paths);
  }

  @Transactional(readOnly = true)
  @Override
  public Optional<HdfsLocation> getHdfsLocationById(Long hdfsLocationId) {
    // Spring Data's findById rejects a null id, so a null id is answered with an empty Optional
    // here.
    if (hdfsLocationId == null) {
      return Optional.empty();
    }
    return hdfsLocationRepository.findById(hdfsLocationId);
  }

  /**
   * Runs one lookup per path; paths with no row are dropped and the others keep the input order.
   */
  @Transactional(readOnly = true)
  @Override
  public List<HdfsLocation> collectHdfsLocationsByPaths(ManagedClusterPK managedClusterId, List<String> paths) {
    ClusterPK clusterPK = getClusterId(managedClusterId);
    return paths.stream()
        .map(p -> hdfsLocationRepository.findByClusterIdAndPath(clusterPK, p))
        .filter(Objects::nonNull)
        .toList();
  }

  /**
   * Returns the stored descendants of every folder in the list; files contribute nothing. If a
   * folder and one of its subfolders are both given, the subfolder's descendants appear twice.
   */
  @Transactional(readOnly = true)
  public List<HdfsLocation> collectHdfsSubLocations(List<HdfsLocation> hdfsLocations) {

    List<HdfsLocation> subLocations = new ArrayList<>();
    List<HdfsLocation> hdfsFolderLocations = hdfsLocations.stream()
        .filter(loc -> loc.getPermission().startsWith("d")).toList();

    for (HdfsLocation location : hdfsFolderLocations) {
      subLocations.addAll(hdfsLocationRepository.findAllSubByClusterIdAndPathStartingWith(
          location.getClusterId(), addTailingSlash(location.getPath())));
    }

    return subLocations;
  }

  /**
   * Walks from the location's parent up to the root, one lookup per level, nearest first. One
   * trailing slash is removed first, so "/a/b/c/" and "/a/b/c" both give lookups for "/a/b", "/a"
   * and "/". A level with no stored row adds a null entry to the list, and a relative path with no
   * parent gives an empty list.
   */
  @Transactional(readOnly = true)
  public List<HdfsLocation> collectHdfsRootLocations(ManagedClusterPK managedClusterId,
      HdfsLocation hdfsLocation) {

    List<HdfsLocation> rootLocations = new ArrayList<>();
    String hdfsLocationPath = hdfsLocation.getPath().endsWith("/") ?
        StringUtils.chop(hdfsLocation.getPath()) : hdfsLocation.getPath();

    Path rootFolder = Path.of(hdfsLocationPath).getParent();
    boolean hasRootLocation = rootFolder != null;
    while (hasRootLocation) {
      HdfsLocation root = hdfsLocationRepository.findByClusterIdAndPath(
          getClusterId(managedClusterId), rootFolder.toString());
      rootLocations.add(root);

      rootFolder = rootFolder.getParent();
      hasRootLocation = rootFolder != null;
    }

    return rootLocations;
  }

  @Transactional
  public Page<HdfsLocation> getChildrenHdfsLocations(ManagedClusterPK managedClusterId,
      PageRequest pageRequest,
      Long parentId) {
    return hdfsLocationRepository.findAllByClusterIdAndParentId(getClusterId(managedClusterId),
        parentId,
        pageRequest);
  }

  /**
   * Gives the same child page as getChildrenHdfsLocations, but each row is paired with the Hive
   * tables and databases located at its path.
   */
  @Transactional
  public Page<HdfsLocationWithHiveTables> getChildrenHdfsLocationsWithHiveTables(
      ManagedClusterPK managedClusterId, PageRequest pageRequest, Long parentId) {
    ClusterPK clusterId = getClusterId(managedClusterId);
    Page<HdfsLocation> hdfsPage = hdfsLocationRepository.findAllByClusterIdAndParentId(clusterId, parentId, pageRequest);
    return enrichWithHiveTables(clusterId, hdfsPage, pageRequest);
  }

  /**
   * Lists the children of the folder at filterPath, after removing one trailing slash. Without
   * labels it pages the rows whose parent id is that folder's id, passing null when the folder has
   * no row. With labels it pages the distinct immediate children under filterPath that the
   * repository links to those labels, and returns an empty page when there are none. Either page
   * is then paired with its Hive tables and databases.
   */
  @Transactional
  public Page<HdfsLocationWithHiveTables> getChildrenHdfsLocationsByPath(
      ManagedClusterPK managedClusterId, PageRequest pageRequest, String filterPath, List<Integer> labels) {
    ClusterPK clusterId = getClusterId(managedClusterId);
    String normalizedFilterPath = filterPath.endsWith("/")
        ? filterPath.substring(0, filterPath.length() - 1)
        : filterPath;

    Page<HdfsLocation> hdfsPage;
    if (CollectionUtils.isEmpty(labels)) {
      // Use parent-based lookup
      HdfsLocation parentLocation = hdfsLocationRepository.findByClusterIdAndPath(clusterId, normalizedFilterPath);
      hdfsPage = hdfsLocationRepository.findAllByClusterIdAndParentId(clusterId,
          parentLocation != null ? parentLocation.getId() : null, pageRequest);
    } else {
      // Remap descendant-matched locations to their unique immediate children with the label
      Set<String> paths = hdfsLocationRepository.findDistinctImmediateChildPathsByLabels(
          clusterId, labels, normalizedFilterPath);
      if (paths.isEmpty()) {
        return Page.empty(pageRequest);
      }
      hdfsPage = hdfsLocationRepository.findByClusterIdAndPathIn(clusterId, paths, pageRequest);
    }

    return enrichWithHiveTables(clusterId, hdfsPage, pageRequest);
  }

  /**
   * Works like the label branch of getChildrenHdfsLocationsByPath, but picks children by their
   * linked Hive tables or databases. Only HIVE_TABLE and HIVE_DATABASE in the list have any
   * effect. With neither of them, or with no matching child paths, an empty page for the request
   * is returned.
   */
  @Transactional
  public Page<HdfsLocationWithHiveTables> getChildrenHdfsLocationsByRelatedServices(
      ManagedClusterPK managedClusterId, PageRequest pageRequest,
      String filterPath, List<RelatedServiceType> relatedServices) {
    ClusterPK clusterId = getClusterId(managedClusterId);
    String normalizedFilterPath = filterPath.endsWith("/")
        ? filterPath.substring(0, filterPath.length() - 1)
        : filterPath;

    boolean includeHiveTable = relatedServices.contains(RelatedServiceType.HIVE_TABLE);
    boolean includeHiveDatabase = relatedServices.contains(RelatedServiceType.HIVE_DATABASE);

    if (!includeHiveTable && !includeHiveDatabase) {
      return Page.empty(pageRequest);
    }

    // Find distinct immediate children that have the matching services
    Set<String> childPaths = hdfsLocationRepository.findDistinctImmediateChildPathsByRelatedServices(
        clusterId, normalizedFilterPath, includeHiveTable, includeHiveDatabase);
    if (childPaths.isEmpty()) {
      return Page.empty(pageRequest);
    }

    Page<HdfsLocation> hdfsPage = hdfsLocationRepository.findByClusterIdAndPathIn(
        clusterId, childPaths, pageRequest);

    return enrichWithHiveTables(clusterId, hdfsPage, pageRequest);
  }

  /**
   * Enriches a list of HDFS locations with their associated Hive databases and tables.
   * Uses batch queries to minimize database round-trips.
   *
   * @param clusterId the cluster ID
   * @param locations the HDFS locations to enrich
   * @return list of HdfsLocationWithHiveTables populated with related services
   */
  public List<HdfsLocationWithHiveTables> enrichWithHiveTables(ClusterPK clusterId,
      List<HdfsLocation> locations) {
    // An empty input returns at once, so the two batch queries never run with an empty path set.
    if (locations.isEmpty()) {
      return Collections.emptyList();
    }

    // Paths are collected into a set, so locations that share a path share one lookup.
    Set<String> paths = locations.stream()
        .map(BaseLocation::getPath)
        .collect(Collectors.toSet());

    // Batch lookup: find all Hive tables matching these locations
    Map<String, List<HiveTable>> tablesByPath = hiveTableService
        .findByClusterIdAndLocationPaths(clusterId, paths)
        .stream()
        .collect(Collectors.groupingBy(HiveTable::getLocationPath));

    // Batch lookup: find all Hive databases matching these locations
    Map<String, List<HiveDatabase>> dbsByPath = hiveDatabaseService
        .findByClusterIdAndLocationPaths(clusterId, paths)
        .stream()
        .collect(Collectors.groupingBy(HiveDatabase::getLocationPath));

    // Builds one entry per input location, in input order. Matching uses the exact path string, so
    // a table whose location path differs only by a trailing slash is not attached.
    return locations.stream()
        .map(loc -> {
          HdfsLocationWithHiveTables entry = new HdfsLocationWithHiveTables(loc);
          tablesByPath.getOrDefault(loc.getPath(), Collections.emptyList())
              .forEach(entry::addHiveTable);
          dbsByPath.getOrDefault(loc.getPath(), Collections.emptyList())
              .forEach(entry::addHiveDatabase);
          return entry;
        })
        .toList();
  }

  /**
   * The wrapper keeps the caller's page request and the total count of the source page, so the
   * paging metadata stays the same while the content becomes enriched entries.
   */
  private Page<HdfsLocationWithHiveTables> enrichWithHiveTables(ClusterPK clusterId,
      Page<HdfsLocation> hdfsPage, PageRequest pageRequest) {
    List<HdfsLocationWithHiveTables> results =
        enrichWithHiveTables(clusterId, hdfsPage.getContent());
    return new PageImpl<>(results, pageRequest, hdfsPage.getTotalElements());
  }

  /**
   * Empty or null paths return an empty set without resolving the cluster or running a query.
   */
  public Set<HdfsLocationPath> getHdfsLocationIdsByPaths(@NotNull @Valid ManagedClusterPK managedClusterId, Set<String> paths) {
    if (CollectionUtils.isEmpty(paths)) {
      return Set.of();
    }

    ClusterPK clusterId = getClusterId(managedClusterId);
    return hdfsLocationRepository.findAllHdfsLocationPathWithAclBy(clusterId, paths);
  }

  /**
   * Creates NEW rows for paths that have no scan data, each with the given mapping status, or
   * MAPPED when that is null, and records one CREATE event per saved row. Each parent must already
   * be stored unless it is "/". Nothing is saved until the loop ends, so a parent given in the
   * same set does not count. A missing parent throws ValidationException before any row is saved.
   */
  public List<HdfsLocation> createNewMappedHdfsLocationsFromPaths(
      @NotNull @Valid ManagedClusterPK managedClusterId, Set<HdfsLocationPath> paths, MappingStatus mappingStatus) {

    if (CollectionUtils.isEmpty(paths)) {
      return List.of();
    }

    ClusterPK clusterId = getClusterId(managedClusterId);

    List<HdfsLocation> newLocations = new ArrayList<>();
    for (HdfsLocationPath hdfsLocationPath : paths) {
      String parentPath = Path.of(hdfsLocationPath.path()).getParent().toString();
      Long parentLocationId = hdfsLocationRepository.findIdByClusterIdAndPath(clusterId,
          parentPath);
      if (parentLocationId == null && !"/".equals(parentPath)) {
        throw new ValidationException("Parent path %s does not exist for the new HDFS location %s".formatted(parentPath,
            hdfsLocationPath.path()));
      }

      newLocations.add(HdfsLocation.builder()
          .clusterId(clusterId)
          .path(hdfsLocationPath.path())
          .parentId(parentLocationId)
          .permission(hdfsLocationPath.permission())
          .locationStatus(FSLocationStatus.NEW)
          .mappingStatus(Optional.ofNullable(mappingStatus)
              .orElse(MappingStatus.MAPPED))
          .build());
    }
    List<HdfsLocation> savedLocations = hdfsLocationRepository.saveAllAndFlush(newLocations);
    List<HdfsLocationChangeEvent> createEvents = savedLocations.stream()
        .map(loc -> buildHdfsLocationEvent(FSActionType.CREATE, loc.getId())).collect(
            Collectors.toList());
    hdfsLocationChangeEventService.saveAll(createEvents);
    return savedLocations;
  }

  /**
   * findAllById skips ids that have no row; the returned list holds only the updated rows.
   */
  public List<HdfsLocation> updateMappingStatus(@NotNull Set<Long> hdfsLocationIds,
      @NotNull MappingStatus mappingStatus) {

    if (CollectionUtils.isEmpty(hdfsLocationIds)) {
      return List.of();
    }
    List<HdfsLocation> hdfsLocations = hdfsLocationRepository.findAllById(hdfsLocationIds);
    hdfsLocations.forEach(location -> location.setMappingStatus(mappingStatus));

    return hdfsLocationRepository.saveAllAndFlush(hdfsLocations);
  }

  @Override
  protected List<HdfsLocation> getAllByIdInternal(Collection<Long> mappedHdfsLocationIds) {
    return hdfsLocationRepository.findAllById(mappedHdfsLocationIds);
  }

  /**
   * Flushed at once so the deletes reach the database within the current transaction, before any
   * later query.
   */
  @Override
  protected void deleteAllById(Set<Long> idsToRemove) {
    hdfsLocationRepository.deleteAllById(idsToRemove);
    hdfsLocationRepository.flush();
  }

  /**
   * Deletes or flags rows by id for one scan mode and principal, following the same rules as a
   * folder scan. The cluster is taken from the first loaded row and is used for the principal
   * lookup of every row. A null principal falls back to the cluster's migration user name from the
   * Kerberos configuration. Rows that do not fit the mode are left alone.
   */
  @Override
  protected void deleteOrStatusUpdateLocationsInternal(Set<Long> idsToRemove, String scanMode, String principal) {
    List<HdfsLocation> requestedToDelete = hdfsLocationRepository.findAllByIdIsIn(idsToRemove);

    // Ids that match no stored row produce no work.
    if (requestedToDelete.isEmpty()) {
      return;
    }

    ClusterPK clusterId = requestedToDelete.get(0).getClusterId();
    ManagedClusterPK managedClusterId = ManagedClusterPK.builder()
        .serverId(clusterId.getServerId())
        .clusterId(clusterId.getClusterId())
        .build();

    String scanWithUserName = Optional.ofNullable(principal)
        .orElseGet(() -> kerberosConfigProvider.getMigrationUserName(
            managedClusterId));

    ClusterKerberosPrincipal clusterKerberosPrincipal = sourceKerberosPrincipalService
        .getOrCreateSourceKerberosPrincipal(scanWithUserName);

    FSScanningModeType fsScanningModeType = FSScanningModeType.fromString(scanMode);

    // Each row that fits the mode gives up the principal; rows left with no principal are
    // collected together with their subtrees.
    List<HdfsLocation> locationsToDelete = requestedToDelete.stream()
        .filter(location -> isTypeMatch(location, fsScanningModeType))
        .flatMap(location -> collectLocationsToDelete(clusterKerberosPrincipal, location).stream()).toList();

    performDeleteOrStatusUpdate(locationsToDelete);
    hdfsLocationRepository.flush();
  }

  /**
   * Creates folder rows with status NEW for the requested paths through CreateLocationHandler and
   * records a CREATE event, with no completion time, for each saved row. For FOLDER_DATABASE
   * requests it also creates Hive databases for those folders. The events stay open until a folder
   * scan reports the path and saveHdfsLocations closes them.
   */
  public List<HdfsLocation> createNewHdfsFolders(ManagedClusterPK managedClusterId, CreateHdfsLocationRequest request) {
    ClusterPK clusterId = getClusterId(managedClusterId);
    CreateLocationHandler createLocationHandler = new CreateLocationHandler(hdfsLocationRepository,
        clusterId,
        FSLocationStatus.NEW);

    List<HdfsLocation> savedLocations = createLocationHandler.createHdfsFolders(request.paths());
    List<HdfsLocationChangeEvent> createEvents = savedLocations.stream()
        .map(loc -> buildHdfsLocationEvent(FSActionType.CREATE, loc.getId())).collect(
            Collectors.toList());
    hdfsLocationChangeEventService.saveAll(createEvents);
    if (request.creationType() == FolderCreationType.FOLDER_DATABASE) {
      hiveDatabaseService.createHiveDatabasesForHdfsFolders(managedClusterId, savedLocations);
    }
    return savedLocations;
  }

  /**
   * Sets only the action type and location id; for CREATE events, saveHdfsLocations fills in the
   * completion time later.
   */
  private static HdfsLocationChangeEvent buildHdfsLocationEvent(FSActionType actionType, Long locationId) {
    return HdfsLocationChangeEvent.builder()
        .actionType(actionType)
        .locationId(locationId).build();
  }

  /**
   * Deletes folders that are still untouched: status NEW, no mapping status, and on the given
   * cluster. With subdirectories, a folder goes with its whole subtree, but only if every stored
   * descendant is also NEW with no mapping status. Without subdirectories, only such rows with no
   * children are deleted. Returns the ids passed to the delete; ids that fail the checks are left
   * out.
   */
  public Set<Long> deleteNewHdfsFolders(@NotNull ManagedClusterPK managedClusterId,
      @NotNull @Valid DeleteHdfsLocationRequest request) {
    ClusterPK clusterId = getClusterId(managedClusterId);

    Set<Long> toDeleteIds;
    if (request.deleteWithSubdirectories()) {
      toDeleteIds = new HashSet<>();
      // Ids are handled in ascending order, and ids already collected are skipped. Example: with
      // request ids 9 for /a/b and 5 for /a, id 5 is handled first and its subtree adds 9, so 9 is
      // not looked up again.
      for (Long hdfsLocationId : request.hdfsLocationIds().stream().sorted().toList()) {
        if (toDeleteIds.contains(hdfsLocationId)) {
          continue;
        }
        HdfsLocation hdfsLocation = hdfsLocationRepository.findById(hdfsLocationId).orElse(null);
        if (hdfsLocation != null && hdfsLocation.getLocationStatus().equals(NEW)
            && hdfsLocation.getMappingStatus() == null
            && Objects.equals(hdfsLocation.getClusterId(), clusterId)) {
          List<HdfsLocation> subLocations = hdfsLocationRepository.findAllSubByClusterIdAndPathStartingWith(
              clusterId, addTailingSlash(hdfsLocation.getPath()));
          boolean hasMappedSubLocation = subLocations.stream()
              .anyMatch(loc -> !NEW.equals(loc.getLocationStatus()) || loc.getMappingStatus() != null);
          // The whole subtree is left alone if any descendant is not NEW or has a mapping status.
          if (!hasMappedSubLocation) {
            toDeleteIds.addAll(subLocations.stream().map(BaseLocation::getId).toList());
            toDeleteIds.add(hdfsLocationId);
          }
        }
      }
    } else {
      toDeleteIds = hdfsLocationRepository.findAllByIdIsIn(request.hdfsLocationIds())
          .stream()
          .filter(hdfsLocation -> hdfsLocation.getLocationStatus().equals(NEW)
              && hdfsLocation.getMappingStatus() == null)
          .filter(hdfsLocation -> Objects.equals(hdfsLocation.getClusterId(), clusterId))
          .map(BaseLocation::getId)
          .filter(id -> !hdfsLocationRepository.hasChildren(id))
          .collect(Collectors.toSet());
    }

    // Deletes the largest ids first; when children were saved after their parents, they carry
    // larger ids and are deleted before them.
    hdfsLocationRepository.deleteAllById(toDeleteIds.stream().sorted(Comparator.reverseOrder())
        .toList());
    return toDeleteIds;
  }


  /**
   * Builds rows for the given paths through CreateLocationHandler with status SCANNED, using the
   * caller's function to create each row.
   */
  public List<HdfsLocation> createHdfsLocations(
      ManagedClusterPK managedClusterId, Collection<Path> paths,
      BiFunction<Path, HdfsLocationPath, HdfsLocation> createHdfsLocationFn) {

    CreateLocationHandler createLocationHandler = new CreateLocationHandler(hdfsLocationRepository,
        getClusterId(managedClusterId),
        SCANNED);

    return createLocationHandler.createHdfsLocations(paths, createHdfsLocationFn);
  }

  public Set<Long> findAllSubIds(Long id) {
    return hdfsLocationRepository.findAllSubIds(id);
  }

  @Override
  @Transactional(readOnly = true)
  public List<Long> getLocationIdsByParentPath(ManagedClusterPK managedClusterId, String parentPath) {
    ClusterPK clusterId = getClusterId(managedClusterId);
    return hdfsLocationRepository.findHdfsLocationIdsByParentPath(clusterId, parentPath);
  }

  public Long getLocationIdByPath(ManagedClusterPK managedClusterId, String path) {
    return hdfsLocationRepository.findIdByClusterIdAndPath(getClusterId(managedClusterId), path);
  }

  @Override
  public HdfsLocationPath getLocationPathIdByPath(Long locationId) {
    return hdfsLocationRepository.findHdfsLocationPathWithAclBy(locationId);
  }

  /**
   * Clears every snapshottable flag of the cluster, the same step that starts the snapshottable
   * save, without setting any new flags.
   */
  @Override
  @Transactional
  public void deleteSnapshottableFlagsForCluster(ManagedClusterPK managedClusterPK) {

    hdfsLocationRepository.updateSnapshotFlagsToNull(getClusterId(managedClusterPK));
  }
}
