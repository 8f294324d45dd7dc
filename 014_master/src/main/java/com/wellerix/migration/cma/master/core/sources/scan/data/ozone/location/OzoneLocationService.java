/*
 * Keeps the stored tree of Ozone locations for each bucket namespace in step with scans, user
 * actions and uploaded structure layouts, and answers paged and filtered queries over it. Scan
 * results enter through saveOzoneLocations, which ensures the parent chain exists, merges stored
 * children with scanned ones, removes or marks DELETED those that disappeared, and inserts the
 * rest with their location-map and label links. Structure layouts are reconciled volume, then
 * bucket, then folder level by level, breadth-first; deletions are only collected during that pass
 * and are applied afterwards. Folder creations and layout changes record change events, and
 * uncompleted events feed the pending-change queries.
 */
package com.wellerix.migration.cma.master.core.sources.scan.data.ozone.location;

import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterKerberosPrincipal;
import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterPK;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;
import com.wellerix.migration.cma.master.commons.domain.mapping.MappingStatus;
import com.wellerix.migration.cma.master.commons.domain.scan.data.BaseLocation;
import com.wellerix.migration.cma.master.commons.domain.scan.data.BucketNamespace;
import com.wellerix.migration.cma.master.commons.domain.scan.data.BucketNamespaceChangeEvent;
import com.wellerix.migration.cma.master.commons.domain.scan.data.FSLocationStatus;
import com.wellerix.migration.cma.master.commons.domain.scan.data.FolderCreationType;
import com.wellerix.migration.cma.master.commons.domain.scan.data.FsChangeEvent;
import com.wellerix.migration.cma.master.commons.domain.scan.data.HiveDatabase;
import com.wellerix.migration.cma.master.commons.domain.scan.data.HiveTable;
import com.wellerix.migration.cma.master.commons.domain.scan.data.LocationUtils;
import com.wellerix.migration.cma.master.commons.domain.scan.data.OzoneLocation;
import com.wellerix.migration.cma.master.commons.domain.scan.data.OzoneLocationChangeEvent;
import com.wellerix.migration.cma.master.commons.domain.scan.data.OzoneLocationMap;
import com.wellerix.migration.cma.master.commons.domain.scan.data.VolumeNamespace;
import com.wellerix.migration.cma.master.commons.domain.scan.data.VolumeNamespaceChangeEvent;
import com.wellerix.migration.cma.master.commons.exceptions.ValidationException;
import com.wellerix.migration.cma.master.commons.kerberos.KerberosConfigProvider;
import com.wellerix.migration.cma.master.commons.sources.scan.data.FSActionType;
import com.wellerix.migration.cma.master.commons.sources.scan.data.FSScanningModeType;
import com.wellerix.migration.cma.master.commons.sources.scan.data.ozone.OzoneScanFolderResult;
import com.wellerix.migration.cma.master.commons.sources.scan.data.ozone.location.OzoneLocationProvider;
import com.wellerix.migration.cma.master.commons.sources.scan.data.ozone.location.OzoneLocationWithHiveTables;
import com.wellerix.migration.cma.master.commons.utils.ClusterUtils;
import com.wellerix.migration.cma.master.commons.utils.FileUtils;
import com.wellerix.migration.cma.master.commons.utils.JsonUtils;
import com.wellerix.migration.cma.master.commons.utils.OzoneUtils;
import com.wellerix.migration.cma.master.core.labels.assignments.OzoneLocationLabelsService;
import com.wellerix.migration.cma.master.core.loader.ozone.mapper.OzoneFolderMapper;
import com.wellerix.migration.cma.master.core.loader.ozone.model.OzoneBucket;
import com.wellerix.migration.cma.master.core.loader.ozone.model.OzoneFolder;
import com.wellerix.migration.cma.master.core.loader.ozone.model.OzoneStructureLayout;
import com.wellerix.migration.cma.master.core.loader.ozone.model.OzoneVolume;
import com.wellerix.migration.cma.master.core.mapping.ozone.OzoneLocationMapService;
import com.wellerix.migration.cma.master.core.sources.clusters.SourceKerberosPrincipalService;
import com.wellerix.migration.cma.master.core.sources.scan.data.FSLocationService;
import com.wellerix.migration.cma.master.core.sources.scan.data.OzoneLocationChangeEventService;
import com.wellerix.migration.cma.master.core.sources.scan.data.hdfs.RelatedServiceType;
import com.wellerix.migration.cma.master.core.sources.scan.data.hive.HiveDatabaseService;
import com.wellerix.migration.cma.master.core.sources.scan.data.hive.HiveTableService;
import com.wellerix.migration.cma.master.core.sources.scan.data.ozone.OzoneLocationPath;
import com.wellerix.migration.cma.master.core.sources.scan.data.ozone.OzoneLocationView;
import com.wellerix.migration.cma.master.core.sources.scan.data.ozone.bucketnamespace.BucketNamespaceMapper;
import com.wellerix.migration.cma.master.core.sources.scan.data.ozone.bucketnamespace.BucketNamespaceService;
import com.wellerix.migration.cma.master.core.sources.scan.data.ozone.bucketnamespace.BucketNamespaceView;
import com.wellerix.migration.cma.master.core.sources.scan.data.ozone.volumenamespace.VolumeNamespaceMapper;
import com.wellerix.migration.cma.master.core.sources.scan.data.ozone.volumenamespace.VolumeNamespaceService;
import com.wellerix.migration.cma.master.core.sources.scan.data.ozone.volumenamespace.VolumeNamespaceView;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotNull;

import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Queue;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnExpression;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Lazy;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.validation.annotation.Validated;

@Validated
@Service
@ConditionalOnExpression("#{'${cma.instance.type}' != 'agent'}")
@RequiredArgsConstructor
public class OzoneLocationService extends FSLocationService<OzoneLocation> implements OzoneLocationProvider {

    private static final Logger LOGGER = LoggerFactory.getLogger(OzoneLocationService.class);
    /**
     * Bucket-root path and the separator used to build folder paths; a parent path equal to it
     * means the location sits directly under the bucket and gets no parent row.
     */
    public static final String SLASH = "/";
    private final OzoneLocationRepository ozoneLocationRepository;
    private final SourceKerberosPrincipalService sourceKerberosPrincipalService;
    private final BucketNamespaceService bucketNamespaceService;
    private final VolumeNamespaceService volumeNamespaceService;
    private final OzoneLocationLabelsService ozoneLocationLabelsService;
    private final KerberosConfigProvider kerberosConfigProvider;
    private final ApplicationContext applicationContext;
    private final OzoneLocationChangeEventService changeEventService;
    private final HiveTableService hiveTableService;
    private final HiveDatabaseService hiveDatabaseService;
    /**
     * Not final, so the Lombok constructor leaves it out; it is filled by the setter below after
     * construction.
     */
    private OzoneLocationMapService ozoneLocationMapService;

    @Autowired
    public void setOzoneLocationMapService(@Lazy OzoneLocationMapService ozoneLocationMapService) {
        this.ozoneLocationMapService = ozoneLocationMapService;
    }

    /**
     * Finds the parent row for a scan batch, creating it and any missing ancestors when absent.
     * After removeTrailingSlash, a path that is empty yields null, and callers then treat the
     * batch as sitting at the bucket root, with no parent.
     */
    private OzoneLocation getOrCreateParentInternal(Long bucketNamespaceId, String parentPath, ClusterPK clusterPK) {
        parentPath = removeTrailingSlash(parentPath);
        OzoneLocation parentLocation = ozoneLocationRepository.findByBucketNamespaceIdAndPath(bucketNamespaceId, parentPath)
                .orElse(null);

        // The existence check runs outside the monitor, so a parent that is already stored costs
        // one query and no lock; only a missing, non-empty path goes on to creation.
        if (parentLocation == null && !parentPath.isEmpty()) {
            // The call goes through the Spring bean instead of this, so the proxy applies
            // REQUIRES_NEW. A direct self-call would skip the transaction annotation.
            // The monitor is held until the new transaction has committed, so another thread of
            // this instance sees the created rows.
            synchronized (this) {
                // createParentWithLock reads again under a database lock, so a parent committed by
                // another transaction between the check above and this call is returned rather
                // than inserted a second time.
                parentLocation = applicationContext.getBean(OzoneLocationService.class)
                        .createParentWithLock(bucketNamespaceId, parentPath, clusterPK);
            }
        }
        return parentLocation;
    }

    /**
     * Runs in its own transaction so the created ancestors commit independently of the caller's
     * scan transaction. The locking read returns null rather than an Optional, and it is repeated
     * here because the caller's read was made without a lock.
     */
    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public OzoneLocation createParentWithLock(Long bucketNamespaceId, String parentPath, ClusterPK clusterPK) {
        OzoneLocation parentLocation = ozoneLocationRepository.findByBucketNamespaceIdAndPathWithLock(bucketNamespaceId, parentPath);
        if (parentLocation == null) {
            synchronized (this) {
                // The appended slash makes createParentLocations strip only that slash first, so
                // the requested path itself gets created: '/vol/a' becomes '/vol/a/', whose part
                // before the last slash is '/vol/a'.
                parentLocation = createParentLocations(ozoneLocationRepository, clusterPK, bucketNamespaceId, parentPath + "/");
            }
        }
        return parentLocation;
    }

    /**
     * Recursively ensures the ancestors of path exist, top-down, stopping at the first one already
     * stored, and returns the row for path with its last segment removed. Trace for '/a/b/': it
     * looks up '/a/b'; if absent it recurses on '/a/b', which looks up '/a' and recurses on '/a',
     * whose remainder '' is blank and gives null. Then '/a' is saved with no parent and '/a/b'
     * with parent '/a'. Created rows carry only the permission 'd'. The path must contain a slash,
     * or substring gets index -1 and throws.
     */
    private static OzoneLocation createParentLocations(OzoneLocationRepository ozoneLocationRepository,
                                                       ClusterPK clusterPK,
                                                       Long bucketNamespaceId,
                                                       String path) {

        // Remove the last child from the path
        String parentPath = path.substring(0, path.lastIndexOf("/"));

        // A blank remainder means the root has been reached, which is why root-level rows get a
        // null parent.
        if (StringUtils.isBlank(parentPath)) {
            return null;
        }

        return ozoneLocationRepository.findByBucketNamespaceIdAndPath(bucketNamespaceId, parentPath)
                .orElseGet(() -> {
                    OzoneLocation parent = createParentLocations(ozoneLocationRepository, clusterPK, bucketNamespaceId, parentPath);

                    // Flushed at once so the new row has its id before the child one level down
                    // uses it as parentId.
                    return ozoneLocationRepository.saveAndFlush(
                            OzoneLocation.builder()
                                    .bucketNamespaceId(bucketNamespaceId)
                                    .clusterId(clusterPK)
                                    .path(parentPath)
                                    .parent(parent)
                                    .parentId(parent != null ? parent.getId() : null)
                                    .permission("d")
                                    .build()
                    );
                });
    }

    /**
     * Merges one scanned folder listing into the stored children of its parent. Stored children
     * found in the scan are updated and set SCANNED; with deleteNonScannedLocations, stored
     * children missing from the scan are released or removed; scanned paths not yet stored are
     * inserted. Returns the merged and new rows after one flush. A null result returns an empty
     * list without touching the database.
     */
    @Override
    @Transactional
    public List<OzoneLocation> saveOzoneLocations(OzoneScanFolderResult ozoneScanFolderResult, boolean deleteNonScannedLocations) {
        if (ozoneScanFolderResult == null) {
            return List.of();
        }

        // A null scanned list counts as empty, so with deletion enabled every stored child whose
        // type matches the mode becomes a deletion candidate, unless the mode is NEW_FOLDER_ONLY.
        List<OzoneLocation> scannedOzoneLocations = Optional.ofNullable(ozoneScanFolderResult.scannedOzoneLocations()).orElse(List.of());

        // The cluster key comes from the bucket namespace; an unknown bucket gives null, which the
        // new rows then carry as their cluster.
        ClusterPK clusterPK = bucketNamespaceService.getById(ozoneScanFolderResult.bucketNamespaceId())
                .map(BucketNamespace::getClusterId)
                .orElse(null);
        Long bucketNamespaceId = ozoneScanFolderResult.bucketNamespaceId();

        List<OzoneLocation> scannedProcessed = new ArrayList<>();

        // The parent is resolved, and created in its own transaction if needed, before the
        // children query, because that query selects the stored children by this parent.
        OzoneLocation parentLocation = getOrCreateParentInternal(bucketNamespaceId, ozoneScanFolderResult.parentPath(), clusterPK);
        // get all child paths of the parent location
        Map<String, OzoneLocation> ozonePaths = ozoneLocationRepository.findByBucketNamespaceIdAndParent(bucketNamespaceId, parentLocation)
                .stream()
                .collect(Collectors.toMap(BaseLocation::getPath, location -> location));

        // Collectors.toMap throws IllegalStateException on a repeated path, here and for the
        // stored children above, so a duplicate path aborts the whole save. Matched paths are
        // removed from this map in the loop, and whatever remains is inserted as new.
        Map<String, OzoneLocation> scannedOzoneLocationMap = scannedOzoneLocations.stream()
                .collect(Collectors.toMap(BaseLocation::getPath, location -> location));
        // When non-null, this principal is added to every merged or new row and removed from rows
        // that disappeared.
        ClusterKerberosPrincipal clusterKerberosPrincipal = sourceKerberosPrincipalService.getOrCreateSourceKerberosPrincipal(ozoneScanFolderResult.kerberosPrincipal());

        List<OzoneLocation> locationsToDelete = new ArrayList<>();

        // Iterate over locations that are already in DB at the parent path level
        for (Map.Entry<String, OzoneLocation> ozonePathEntry : ozonePaths.entrySet()) {
            OzoneLocation locationEntity = ozonePathEntry.getValue();
            //set newest parent data
            locationEntity.setParent(parentLocation);
            // Stored children are re-linked before the branch, including those about to be
            // deleted, so their parent and parentId match the row resolved for this batch.
            locationEntity.setParentId(parentLocation != null ? parentLocation.getId() : null);
            // location was found in scanned list
            if (scannedOzoneLocationMap.containsKey(ozonePathEntry.getKey())) {

                OzoneLocation scannedLocation = scannedOzoneLocationMap.get(ozonePathEntry.getKey());
                // Null fields in the scan keep their stored values; see mergeLocationToEntity.
                mergeLocationToEntity(locationEntity, scannedLocation, clusterKerberosPrincipal);
                //modify create snapshot events
                locationEntity.getOzoneLocationChangeEvents().stream()
                        .filter(snapshotChangeEvent -> snapshotChangeEvent.getActionType() == FSActionType.CREATE)
                        .filter(snapshotChangeEvent -> snapshotChangeEvent.getCompletedAt() == null)
                        .forEach(snapshotChangeEvent -> snapshotChangeEvent.setCompletedAt(locationEntity.getModificationTime()));
                // Pending CREATE events of this row are completed with the merged modification
                // time, so a location created earlier and now confirmed by a scan no longer counts
                // as pending; the events are saved on their own.
                changeEventService.saveAll(locationEntity.getOzoneLocationChangeEvents());

                // Set after the merge, so any status the scanned object carried is overwritten
                // with SCANNED.
                locationEntity.setLocationStatus(FSLocationStatus.SCANNED);
                scannedProcessed.add(locationEntity);

                // Remove processed location from scanned map as it is already in DB
                scannedOzoneLocationMap.remove(ozonePathEntry.getKey());

            } else if (deleteNonScannedLocations) {
                // We need to check if the location was already in DB, but it is no longer in scanned data. That means the location was deleted on the source. If the location was deleted we also need to delete all children locations.
                // if the ozone scan was done with type directory, then we keep the old files (not for all mode)
                if (isTypeMatch(locationEntity, ozoneScanFolderResult.fsScanningModeType()) && !FSScanningModeType.NEW_FOLDER_ONLY.equals(ozoneScanFolderResult.fsScanningModeType())) {
                    // A candidate needs a type match (any row in ALL mode, otherwise directories
                    // only); a row still held by another principal is saved instead and adds
                    // nothing to the list.
                    locationsToDelete.addAll(collectLocationsToDelete(clusterKerberosPrincipal, locationEntity));
                }
            }
        }

        // Removals run before the inserts, over the candidates of all disappeared children
        // gathered in the loop above.
        performDeleteOrStatusUpdate(locationsToDelete);
        // Create new entities
        scannedProcessed.addAll(createNewEntities(scannedOzoneLocationMap, parentLocation, clusterKerberosPrincipal, clusterPK));

        // The final flush writes merged and new rows together; the new ones were already saved in
        // createNewEntities, so this persists the merged changes and returns the managed
        // instances.
        return ozoneLocationRepository.saveAllAndFlush(scannedProcessed);
    }

    /**
     * Removes disappeared locations unless a mapping still refers to them. Rows mapped as source
     * or target are set DELETED and kept, together with their ancestors in the list, and then
     * labels and change events of every candidate are deleted before the row delete below.
     */
    private void performDeleteOrStatusUpdate(List<OzoneLocation> locationsToDelete) {
        if (locationsToDelete.isEmpty()) {
            return;
        }
        List<OzoneLocation> sortedLocations = new ArrayList<>(locationsToDelete);
        // Longest path first puts children before parents: '/a/b/c' (6 chars) precedes '/a/b' (4)
        // and '/a' (2); the ancestor propagation in the two mapping checks depends on this order.
        // The explicit lambda parameter type is needed because the comparator's type cannot be
        // inferred through the chained reversed() call.
        sortedLocations.sort(Comparator.comparingInt((OzoneLocation loc) -> loc.getPath().length()).reversed());
        // mark as deleted, which have locationMap with only SOURCE mapping
        setDeletedFlagIfMappedTo(sortedLocations);
        // filter out locations that will be kept for mapping purposes. And change their status to DELETED
        setDeletedFlagIfMappedFrom(sortedLocations);

        // delete Label mappings
        ozoneLocationLabelsService.deleteLocationLabelsByOzoneLocation(sortedLocations);

        // delete change events
        List<Long> deleteIds = sortedLocations.stream().map(BaseLocation::getId).toList();
        if (!deleteIds.isEmpty()) {
            // Events of every candidate are removed, also of rows kept with DELETED status.
            changeEventService.deleteAll(changeEventService.findByLocationIdIn(deleteIds));
        }

        // Only rows still SCANNED are deleted. A row marked DELETED by the mapping checks stays,
        // and so does an unmapped row that was NEW or MODIFIED.
        ozoneLocationRepository.deleteAll(
                sortedLocations.stream()
                        .filter(ozoneLocation -> ozoneLocation.getLocationStatus().equals(FSLocationStatus.SCANNED))
                        .toList()
        );
    }

    /**
     * Keeps candidates that are the target of a location mapping, and their ancestors within the
     * list. The list is deepest first and the stream handles one element at a time, so adding a
     * kept row's parentId to the set lets that parent, which comes later, pass the filter too.
     * Trace: '/a/b/c' is a target; it adds the id of '/a/b', which then matches and adds the id of
     * '/a'. Only SCANNED or MODIFIED rows change to DELETED; others keep their status but are
     * still saved.
     */
    private void setDeletedFlagIfMappedFrom(List<OzoneLocation> locationsToDeleteOrdered) {
        Set<Long> mappedFsLocationsAsTarget = ozoneLocationMapService.searchTargetMapped(
                        locationsToDeleteOrdered.stream().map(BaseLocation::getId).toList())
                .stream()
                .map(OzoneLocationMap::getOzoneLocationId)
                .collect(Collectors.toSet());

        List<OzoneLocation> keepButDeletedStatusLocations = locationsToDeleteOrdered.stream()
                .filter(ozoneLocation -> mappedFsLocationsAsTarget.contains(ozoneLocation.getId()))
                .peek(location -> {
                    if (FSLocationStatus.SCANNED.equals(location.getLocationStatus()) || FSLocationStatus.MODIFIED.equals(location.getLocationStatus())) {
                        location.setLocationStatus(FSLocationStatus.DELETED);
                    }
                    mappedFsLocationsAsTarget.add(location.getParentId());
                })
                .toList();

        ozoneLocationRepository.saveAll(keepButDeletedStatusLocations);
    }

    /**
     * Same ancestor propagation as setDeletedFlagIfMappedFrom, but for rows found by
     * searchSourceMapped, and the status becomes DELETED whatever it was before. This runs first,
     * so the target check that follows finds these rows already DELETED and leaves that status as
     * is.
     */
    private void setDeletedFlagIfMappedTo(List<OzoneLocation> locationsToDeleteOrdered) {
        Set<Long> mappedFsLocationsAsSource = ozoneLocationMapService.searchSourceMapped(
                        locationsToDeleteOrdered.stream().map(BaseLocation::getId).toList())
                .stream()
                .map(OzoneLocationMap::getOzoneLocationId)
                .collect(Collectors.toSet());

        List<OzoneLocation> keepButDeletedStatusLocations = locationsToDeleteOrdered.stream()
                .filter(ozoneLocation -> mappedFsLocationsAsSource.contains(ozoneLocation.getId()))
                .peek(location -> {
                    location.setLocationStatus(FSLocationStatus.DELETED);
                    mappedFsLocationsAsSource.add(location.getParentId());
                })
                .toList();

        ozoneLocationRepository.saveAll(keepButDeletedStatusLocations);
    }

    /**
     * Inserts scanned paths not yet stored under the batch parent, tagging each with the cluster
     * and the scanning principal. The batch save comes first because the location-map and label
     * calls that follow need the generated ids.
     */
    private List<OzoneLocation> createNewEntities(Map<String, OzoneLocation> scannedOzoneLocationMap, OzoneLocation parentLocation, ClusterKerberosPrincipal clusterKerberosPrincipal, ClusterPK clusterPK) {
        List<OzoneLocation> scannedProcessed = new ArrayList<>();
        for (OzoneLocation location : scannedOzoneLocationMap.values()) {
            if (location != null) {
                location.setParent(parentLocation);
                location.setParentId(parentLocation != null ? parentLocation.getId() : null);
                location.setClusterId(clusterPK);
                setSourceKerberosPrincipals(location, clusterKerberosPrincipal);
                scannedProcessed.add(location);
            }
        }

        // Reassigned to the list returned by saveAll, whose elements carry the ids.
        scannedProcessed = ozoneLocationRepository.saveAll(scannedProcessed);
        addScannedToLocationMap(parentLocation, scannedProcessed);
        addScannedToCollections(parentLocation, scannedProcessed);
        return scannedProcessed;
    }

    /**
     * Hands the parent id and the new child ids to the label service; nothing happens for a
     * root-level batch or an empty list.
     */
    private void addScannedToCollections(OzoneLocation parentLocation, List<OzoneLocation> scannedProcessed) {
        if (parentLocation != null && CollectionUtils.isNotEmpty(scannedProcessed)) {
            ozoneLocationLabelsService.createNewChildOzoneLocationLabels(parentLocation.getId(),
                    scannedProcessed.stream()
                            .map(BaseLocation::getId)
                            .toList());
        }
    }

    /**
     * Root-level rows (null parent) are not added to the location map here; an empty list is still
     * passed on when a parent exists.
     */
    private void addScannedToLocationMap(OzoneLocation parentLocation, List<OzoneLocation> scannedProcessed) {
        if (parentLocation != null) {
            ozoneLocationMapService.addChildrenToLocationMap(parentLocation.getId(), scannedProcessed);
        }
    }

    /**
     * Decides the fate of one disappeared location. The scanning principal is removed from its
     * principals; if others remain, the row is saved and an empty list returned, so a location
     * still reported through another principal stays. Otherwise the result holds, for a directory,
     * its descendants longest path first, then the row itself. Example: principals {p1, p2}
     * scanned with p1 leave {p2} and return nothing; {p1} alone returns the row and its subtree.
     */
    private List<OzoneLocation> collectLocationsToDelete(ClusterKerberosPrincipal clusterKerberosPrincipal, OzoneLocation locationEntity) {
        List<OzoneLocation> deletedLocations = new ArrayList<>();
        // We keep only OzoneLocations mapped to another cluster
        if (clusterKerberosPrincipal != null && !CollectionUtils.isEmpty(locationEntity.getKerberosPrincipals())) {
            // remove kerberos principal of the source cluster which processed the location
            locationEntity.getKerberosPrincipals().remove(clusterKerberosPrincipal);
        }

        // check if the Ozone is not linked to any other source cluster, so we can safely delete it
        if (CollectionUtils.isEmpty(locationEntity.getKerberosPrincipals())) {
            // We need to get a list of children and sort by path length. We will delete starting from the longest paths so we will keep clean parent-child relationship.
            if (locationEntity.isDirectory()) {
                // Descendants are sorted longest path first, so in the returned list children
                // precede parents and the row itself comes last.
                List<OzoneLocation> ozoneLocations = ozoneLocationRepository.findAllSubByBucketNamespaceIdAndPathStartingWith(locationEntity.getBucketNamespaceId(), FileUtils.addTailingSlash(locationEntity.getPath())).stream()
                        .sorted((p1, p2) -> Long.compare(p2.getPath().length(), p1.getPath().length()))
                        .toList();
                deletedLocations.addAll(ozoneLocations);
            }

            deletedLocations.add(locationEntity);

        } else {
            // Saving persists the removed principal on a row that is kept.
            ozoneLocationRepository.save(locationEntity);
        }
        return deletedLocations;
    }

    /**
     * Exact path match; no slash is added or removed here.
     */
    @Override
    @Transactional(readOnly = true)
    public Optional<OzoneLocation> getOzoneLocationByPath(Long bucketNamespaceId, String path) {
        return ozoneLocationRepository.findByBucketNamespaceIdAndPath(bucketNamespaceId, path);
    }

    @Override
    @Transactional(readOnly = true)
    public List<OzoneLocation> getOzoneLocations(List<Long> ozoneLocationIds) {
        // Null or empty ids return an immutable empty list without a query.
        if (ozoneLocationIds == null || ozoneLocationIds.isEmpty()) {
            return Collections.emptyList();
        }
        return ozoneLocationRepository.findAllByIdIn(ozoneLocationIds);
    }

    @Override
    @Transactional(readOnly = true)
    public Optional<Long> getOzoneLocationIdByPath(ManagedClusterPK managedClusterPK,
                                                    String volumeName,
                                                    String bucketName,
                                                    String path) {
        // The ManagedClusterPK is turned into the ClusterPK the repository expects by copying the
        // cluster and server ids.
        return ozoneLocationRepository.findByClusterPKAndVolumeNameAndBucketNameAndPath(
                ClusterPK.builder().clusterId(managedClusterPK.getClusterId()).serverId(managedClusterPK.getServerId()).build(),
                volumeName,
                bucketName,
                path);
    }

    /**
     * Copies scanned attributes onto the stored row field by field; a null scanned value keeps the
     * stored one, so a partial scan does not blank data.
     */
    private void mergeLocationToEntity(OzoneLocation locationEntity, OzoneLocation scannedLocation, ClusterKerberosPrincipal clusterKerberosPrincipal) {
        if (scannedLocation.getReplication() != null) locationEntity.setReplication(scannedLocation.getReplication());
        if (scannedLocation.getModificationTime() != null)
            locationEntity.setModificationTime(scannedLocation.getModificationTime());
        if (scannedLocation.getAccessTime() != null)
            locationEntity.setAccessTime(scannedLocation.getAccessTime());
        if (scannedLocation.getPreferredBlockSize() != null)
            locationEntity.setPreferredBlockSize(scannedLocation.getPreferredBlockSize());
        if (scannedLocation.getBlocksCount() != null) locationEntity.setBlocksCount(scannedLocation.getBlocksCount());
        if (scannedLocation.getFileSize() != null) locationEntity.setFileSize(scannedLocation.getFileSize());
        if (scannedLocation.getNsQuota() != null) locationEntity.setNsQuota(scannedLocation.getNsQuota());
        if (scannedLocation.getDsQuota() != null) locationEntity.setDsQuota(scannedLocation.getDsQuota());
        // Permissions of one character are skipped, so the bare 'd' written for auto-created
        // parents never replaces a full string such as 'drwxr-xr-x'.
        if (scannedLocation.getPermission() != null && scannedLocation.getPermission().length() > 1) locationEntity.setPermission(scannedLocation.getPermission());
        if (scannedLocation.getUserName() != null) locationEntity.setUserName(scannedLocation.getUserName());
        if (scannedLocation.getGroupName() != null) locationEntity.setGroupName(scannedLocation.getGroupName());
        // Copied here, but saveOzoneLocations sets SCANNED right after the merge.
        if (scannedLocation.getLocationStatus() != null) locationEntity.setLocationStatus(scannedLocation.getLocationStatus());

        setSourceKerberosPrincipals(locationEntity, clusterKerberosPrincipal);
    }

    /**
     * Adds the scanning principal to the row's set, creating the set on first use; a null
     * principal leaves the row unchanged, and an equal principal already present is not added
     * twice.
     */
    private static void setSourceKerberosPrincipals(OzoneLocation locationEntity, ClusterKerberosPrincipal clusterKerberosPrincipal) {
        if (clusterKerberosPrincipal != null) {
            if (locationEntity.getKerberosPrincipals() == null) {
                locationEntity.setKerberosPrincipals(new HashSet<>());
            }
            locationEntity.getKerberosPrincipals().add(clusterKerberosPrincipal);
        }
    }

    /**
     * ALL matches any location; any other mode, null included, matches directories only.
     */
    public static boolean isTypeMatch(OzoneLocation location, FSScanningModeType fsScanningModeType) {
        return fsScanningModeType == FSScanningModeType.ALL || location.isDirectory();
    }

    // basic OzoneLocation search with pagination
    @Transactional(readOnly = true)
    public Page<OzoneLocation> getByBucket(Long bucketNamespaceId,
                                           int requestedPage,
                                           int pageSize,
                                           String keyword,
                                           List<Integer> labels,
                                           Long transitionId) {

        // A transition id takes precedence and the bucket id is then not used; an empty label list
        // is passed as null.
        if (transitionId != null) {
            return ozoneLocationRepository.searchByTransitionId(transitionId, keyword,
                    CollectionUtils.isNotEmpty(labels) ? labels : null, PageRequest.of(requestedPage, pageSize));
        }

        // No keyword and no labels: plain paged listing of the bucket.
        if (StringUtils.isBlank(keyword) && CollectionUtils.isEmpty(labels)) {
            return ozoneLocationRepository.findAllByBucketNamespaceId(bucketNamespaceId, PageRequest.of(requestedPage, pageSize));
        }
        // With labels absent the keyword-only search is used; past this point labels are
        // non-empty, while the keyword may still be blank.
        if (CollectionUtils.isEmpty(labels)) {
            return ozoneLocationRepository.searchOnlyKeyword(bucketNamespaceId, keyword, PageRequest.of(requestedPage, pageSize));
        }
        return ozoneLocationRepository.searchByBucketNamespaceId(bucketNamespaceId, keyword, CollectionUtils.isEmpty(labels) ? null : labels, PageRequest.of(requestedPage, pageSize));
    }

    @Transactional(readOnly = true)
    public Page<OzoneLocation> getChildrenByBucket(Long bucketNamespaceId, PageRequest pageRequest, Long parentId) {
        return ozoneLocationRepository.findAllByBucketNamespaceIdAndParentId(bucketNamespaceId, parentId, pageRequest);
    }


    /**
     * Lists the immediate children of filterPath that have a label-matching location at or below
     * them. All matching locations of the bucket are loaded unpaged, filtered by prefix, reduced
     * to the first path segment after filterPath, and the rows at those paths are then paged.
     * Example: filterPath '/v/a' and location '/v/a/b/c' give '/v/a/' + 'b' = '/v/a/b'.
     */
    @Transactional(readOnly = true)
    public Page<OzoneLocation> getChildrenByBucketAndPath(Long bucketNamespaceId, PageRequest pageRequest, String filterPath, List<Integer> labels) {
        // find all locations of the bucket matching the labels
        Page<OzoneLocation> ozoneLocations = ozoneLocationRepository.searchByBucketNamespaceId(
                bucketNamespaceId,
                "",
                CollectionUtils.isEmpty(labels) ? null : labels,
                Pageable.unpaged()
        );

        List<OzoneLocation> locations = ozoneLocations.stream()
                .filter(ozoneLocation -> ozoneLocation.getPath().startsWith(filterPath))
                .toList();

        // A slash is appended when missing so the segment extraction starts right after the
        // folder's own name.
        String filterPathWithEnd = Optional.ofNullable(filterPath).orElse("").endsWith("/") ? filterPath : filterPath + "/";

        // The set drops repeats, so many locations below '/v/a/b' add that path once.
        Set<String> paths = new HashSet<>();
        locations.forEach(location -> {
            String substring = StringUtils.substringBetween(location.getPath() + "/", filterPathWithEnd, "/");
            Collections.addAll(paths, filterPathWithEnd + substring);
        });

        return ozoneLocationRepository.findByBucketNamespaceIdAndPathIn(bucketNamespaceId, paths, pageRequest);
    }

    /**
     * Returns immediate children paginated, but only those that have at least one
     * HiveTable or HiveDatabase related via the cluster/locationPath relationship.
     */
    @Transactional(readOnly = true)
    public Page<OzoneLocationWithHiveTables> getChildrenByBucketAndRelatedServices(Long bucketNamespaceId, PageRequest pageRequest, String filterPath, List<RelatedServiceType> relatedServices) {
        // Only a single trailing slash is dropped, so '/v/a/' and '/v/a' query the same children.
        String normalizedFilterPath = filterPath.endsWith("/") ? filterPath.substring(0, filterPath.length() - 1) : filterPath;

        boolean includeHiveTable = relatedServices.contains(RelatedServiceType.HIVE_TABLE);
        boolean includeHiveDatabase = relatedServices.contains(RelatedServiceType.HIVE_DATABASE);

        // Neither Hive tables nor Hive databases were requested: an empty page is returned without
        // any query.
        if (!includeHiveTable && !includeHiveDatabase) {
            return Page.empty(pageRequest);
        }

        // Derive distinct immediate children of filterPath that have related service entries
        Set<String> childPaths = ozoneLocationRepository.findDistinctImmediateChildPathsByRelatedServices(
                bucketNamespaceId, normalizedFilterPath, includeHiveTable, includeHiveDatabase);

        if (childPaths.isEmpty()) {
            return Page.empty(pageRequest);
        }

        // Paging applies to the child rows, not to Hive entries; the Hive lookups below cover just
        // this page's paths.
        Page<OzoneLocation> ozonePage = ozoneLocationRepository.findByBucketNamespaceIdAndPathIn(bucketNamespaceId, childPaths, pageRequest);

        List<OzoneLocation> locations = ozonePage.getContent();
        // A page past the end still reports the total count of child rows.
        if (locations.isEmpty()) {
            return new PageImpl<>(Collections.emptyList(), pageRequest, ozonePage.getTotalElements());
        }

        // The cluster comes from the bucket namespace and is null when the bucket is unknown.
        ClusterPK clusterId = bucketNamespaceService.getById(bucketNamespaceId)
                .map(BucketNamespace::getClusterId)
                .orElse(null);

        Set<String> locationPaths = locations.stream()
                .map(BaseLocation::getPath)
                .collect(Collectors.toSet());

        // Tables and databases are grouped by their location path and attached to a page entry by
        // exact string equality with its path.
        Map<String, List<HiveTable>> tablesByPath = hiveTableService
                .findByClusterIdAndLocationPaths(clusterId, locationPaths).stream()
                .collect(Collectors.groupingBy(HiveTable::getLocationPath));

        Map<String, List<HiveDatabase>> dbsByPath = hiveDatabaseService
                .findByClusterIdAndLocationPaths(clusterId, locationPaths).stream()
                .collect(Collectors.groupingBy(HiveDatabase::getLocationPath));

        List<OzoneLocationWithHiveTables> results = locations.stream()
                .map(loc -> {
                    OzoneLocationWithHiveTables entry = new OzoneLocationWithHiveTables(loc);
                    tablesByPath.getOrDefault(loc.getPath(), Collections.emptyList()).forEach(entry::addHiveTable);
                    dbsByPath.getOrDefault(loc.getPath(), Collections.emptyList()).forEach(entry::addHiveDatabase);
                    return entry;
                })
                .toList();

        return new PageImpl<>(results, pageRequest, ozonePage.getTotalElements());
    }

    @Transactional(readOnly = true)
    public List<OzoneLocation> getOzoneLocationsByIdList(Collection<Long> ozoneLocationIds) {
        // a label request without ozone locations (null) selects none; the list stays mutable for the callers
        return ozoneLocationIds == null ? new ArrayList<>() : ozoneLocationRepository.findAllById(ozoneLocationIds);
    }

    /**
     * Retrieves OzoneLocation entities for the given paths within a bucket namespace.
     *
     * @param bucketNamespaceId the bucket namespace ID
     * @param paths a list of input paths
     * @return a list of OzoneLocation entities matching the given paths
     */
    @Transactional(readOnly = true)
    public List<OzoneLocation> collectOzoneLocationsByPaths(Long bucketNamespaceId, List<String> paths) {
        // One query per path; paths with no row are dropped, so the result can be shorter than the
        // input, otherwise in input order.
        return paths.stream()
                .map(p -> ozoneLocationRepository.findByBucketNamespaceIdAndPath(bucketNamespaceId, p).orElse(null))
                .filter(Objects::nonNull)
                .toList();
    }

    /**
     * Returns the descendants of the given folders, not the folders themselves. Entries count as
     * folders when their permission starts with 'd'. Results of several folders are concatenated
     * without removing repeats, so overlapping inputs such as '/a' and '/a/b' can list a row
     * twice.
     */
    @Transactional(readOnly = true)
    public List<OzoneLocation> collectOzoneSubLocations(List<OzoneLocation> ozoneLocations) {
        List<OzoneLocation> subLocations = new ArrayList<>();
        List<OzoneLocation> ozoneFolderLocations = ozoneLocations.stream()
                .filter(loc -> loc.getPermission().startsWith("d"))
                .toList();
        for (OzoneLocation location : ozoneFolderLocations) {
            subLocations.addAll(ozoneLocationRepository.findAllSubByBucketNamespaceIdAndPathStartingWith(
                    location.getBucketNamespaceId(),
                    FileUtils.addTailingSlash(location.getPath())));
        }
        return subLocations;
    }

    @Transactional(readOnly = true)
    public Set<OzoneLocationPath> getOzoneLocationIdsByBucketAndPaths(@NotNull Long bucketId, Set<String> paths) {
        // A null or empty path set returns an empty set with no query.
        if (CollectionUtils.isEmpty(paths)) {
            return Set.of();
        }
        return ozoneLocationRepository.findAllOzoneLocationPathsWithAclBy(bucketId, paths);
    }

    /**
     * Registers locations that come from a mapping as NEW rows, with a mapping status defaulting
     * to MAPPED, and records a CREATE event for each. The parent lookup runs before any new row is
     * saved, so a new path whose parent is also new in this set is rejected. Example: '/a/b' needs
     * '/a' stored; '/a' has parent '/' and is accepted with no parent id.
     */
    @Transactional
    public Collection<OzoneLocation> createNewMappedOzoneLocationsFromPaths(@Valid @NotNull ManagedClusterPK managedClusterId,
                                                                            Set<OzoneLocationPath> paths,
                                                                            MappingStatus mappingStatus) {

        if (CollectionUtils.isEmpty(paths)) {
            return List.of();
        }

        ClusterPK clusterId = ClusterPK.builder()
                .clusterId(managedClusterId.getClusterId())
                .serverId(managedClusterId.getServerId())
                .build();

        List<OzoneLocation> newOzoneLocations = new ArrayList<>();
        for (OzoneLocationPath ozoneLocationPath : paths) {
            // The parent is derived with java.nio Path: '/a/b' gives '/a', and '/a' gives '/'.
            String parentPath = Path.of(ozoneLocationPath.path()).getParent().toString();
            Long parentLocationId = ozoneLocationRepository.findIdByBucketIdAndPath(ozoneLocationPath.bucketId(), parentPath);
            // The ValidationException stops the loop before anything in the set is saved.
            if (parentLocationId == null && !SLASH.equals(parentPath)) {
                throw new ValidationException("Parent path %s does not exist for the new Ozone location %s in bucket ID %d"
                        .formatted(parentPath, ozoneLocationPath.path(), ozoneLocationPath.bucketId()));
            }

            OzoneLocation build = OzoneLocation.builder()
                    .clusterId(clusterId)
                    .bucketNamespaceId(ozoneLocationPath.bucketId())
                    .path(ozoneLocationPath.path())
                    .permission(ozoneLocationPath.permission())
                    .bucketNamespaceId(ozoneLocationPath.bucketId())
                    .parentId(parentLocationId)
                    .locationStatus(FSLocationStatus.NEW)
                    .mappingStatus(Optional.ofNullable(mappingStatus).orElse(MappingStatus.MAPPED))
                    .build();
            newOzoneLocations.add(build);
        }

        // Saved and flushed first so the events below can reference the generated ids.
        List<OzoneLocation> savedLocations = ozoneLocationRepository.saveAllAndFlush(newOzoneLocations);

        List<OzoneLocationChangeEvent> createEvents = savedLocations.stream()
                .map(loc -> buildLocationEvent(FSActionType.CREATE, loc.getId(), null))
                .collect(Collectors.toList());
        changeEventService.saveAll(createEvents);

        return savedLocations;
    }

    @Override
    protected List<OzoneLocation> getAllByIdInternal(Collection<Long> mappedOzoneLocationIds) {
        return ozoneLocationRepository.findAllById(mappedOzoneLocationIds);
    }

    /**
     * Flushed so the delete statements run now, inside the caller's transaction, rather than at
     * commit.
     */
    @Override
    protected void deleteAllById(Set<Long> idsToRemove) {
        ozoneLocationRepository.deleteAllById(idsToRemove);
        ozoneLocationRepository.flush();
    }

    @Override
    public List<Long> getLocationIdsByParentPath(Long bucketNamespaceId, String parentPath) {
        return ozoneLocationRepository.findOzoneLocationIdsByParentPath(bucketNamespaceId, parentPath);
    }

    /**
     * We either delete the locations or update their status based on the scanning mode and the source kerberos principal.
     * Change events of the affected locations are deleted.
     */
    @Override
    protected void deleteOrStatusUpdateLocationsInternal(Set<Long> idsToRemove, String scanMode, String principal) {
        // Ids with no row are ignored; none found means nothing to do.
        List<OzoneLocation> requestedToDelete = ozoneLocationRepository.findAllById(idsToRemove);

        if (requestedToDelete.isEmpty()) {
            return;
        }

        // The cluster of the first location found stands for all of them when choosing the
        // fallback user.
        ClusterPK clusterId = requestedToDelete.get(0).getClusterId();
        ManagedClusterPK managedClusterId = ManagedClusterPK.builder()
                .serverId(clusterId.getServerId())
                .clusterId(clusterId.getClusterId())
                .build();

        // Without an explicit principal, the cluster's migration user name becomes the principal
        // that is removed from each location.
        String scanWithUserName = Optional.ofNullable(principal)
                .orElseGet(() -> kerberosConfigProvider.getMigrationUserName(managedClusterId));
        ClusterKerberosPrincipal clusterKerberosPrincipal = sourceKerberosPrincipalService.getOrCreateSourceKerberosPrincipal(scanWithUserName);

        // Locations not matching the parsed mode are left untouched; the rest go through the same
        // principal release and deletion as disappeared scan results.
        FSScanningModeType fsScanningModeType = FSScanningModeType.fromString(scanMode);
        List<OzoneLocation> locationsToDelete = requestedToDelete.stream()
                .filter(location -> isTypeMatch(location, fsScanningModeType))
                .flatMap(location -> collectLocationsToDelete(clusterKerberosPrincipal, location).stream())
                .toList();

        performDeleteOrStatusUpdate(locationsToDelete);
        // Flushed so removals and status updates are written before the caller continues.
        ozoneLocationRepository.flush();
    }

    /**
     * Creates user-requested folders as NEW rows, creating any missing ancestors first, then
     * records CREATE events and, for FOLDER_DATABASE requests, creates Hive databases named after
     * the last path segment. Each new folder takes permission, owner, group and id from its parent
     * entry; without one it gets 'drwxr-xr-x' and no owner. An empty path list returns an empty
     * list.
     */
    @Transactional
    public List<OzoneLocation> createNewOzoneFolders(@Valid @NotNull ManagedClusterPK managedClusterId, @NotNull Long bucketNamespaceId, @NotNull CreateOzoneFolderRequest request) {
        if (CollectionUtils.isEmpty(request.paths())) {
            return List.of();
        }
        List<OzoneLocation> newLocations = new ArrayList<>();
        Map<String, OzoneLocationPath> parents = new HashMap<>();
        ClusterPK clusterId = ClusterUtils.getClusterId(managedClusterId);
        for (String newPath : request.paths()) {
            Path path = Path.of(newPath);
            // Ancestors are created and flushed one by one inside createNewParentsIfNeeded; the
            // parents map caches them, so later paths sharing ancestors skip the lookups.
            createNewParentsIfNeeded(path.getParent(), parents, clusterId, bucketNamespaceId);
            String parentPath = path.getParent().toString();
            // A parent of '/' is not in the map, so root-level folders get the default permission
            // and no parent id.
            newLocations.add(createNewOzoneFolder(newPath, clusterId, bucketNamespaceId, parents.get(parentPath)));
        }

        List<OzoneLocation> savedLocations = ozoneLocationRepository.saveAllAndFlush(newLocations);

        List<OzoneLocationChangeEvent> createEvents = savedLocations.stream()
                .map(loc -> buildLocationEvent(FSActionType.CREATE, loc.getId(), null))
                .collect(Collectors.toList());
        changeEventService.saveAll(createEvents);

        // Refresh reloads each saved row's state from the database before the rows are used or
        // returned.
        savedLocations.forEach(ozoneLocationRepository::refresh);

        // The database name is the text after the last slash: '/warehouse/sales' gives 'sales'; a
        // path ending in a slash gives a blank name and is logged and skipped.
        if (request.creationType() == FolderCreationType.FOLDER_DATABASE) {
            List<Long> savedIds = savedLocations.stream().map(BaseLocation::getId).toList();
            // Rows are reloaded with their namespaces and events before being handed to the Hive
            // database service.
            List<OzoneLocation> locationsWithNamespaces = ozoneLocationRepository.findAllByIdWithNamespacesAndEvents(savedIds);
            List<OzoneLocation> validLocations = locationsWithNamespaces.stream()
                    .filter(loc -> {
                        String databaseName = loc.getPath().substring(loc.getPath().lastIndexOf("/") + 1);
                        if (databaseName.isBlank()) {
                            LOGGER.warn("Invalid path for Hive database creation: {}", loc.getPath());
                            return false;
                        }
                        return true;
                    })
                    .toList();
            if (!validLocations.isEmpty()) {
                hiveDatabaseService.createHiveDatabasesForOzoneFolders(managedClusterId, validLocations);
            }
        }

        return savedLocations;
    }

    /**
     * Ensures each prefix of path exists, shortest first. For '/a/b' (2 names) it checks '/a',
     * then '/a/b'; subpath drops the root, so the separator is put back in front. A prefix comes
     * from the cache, else from the repository, else it is created and flushed with the previous
     * prefix's entry as parent. The bare root is skipped, and a root path has no names, so then
     * nothing happens.
     */
    private void createNewParentsIfNeeded(Path path, Map<String, OzoneLocationPath> processedParents, ClusterPK clusterId, Long bucketId) {
        String separator = path.getFileSystem().getSeparator();
        for (int i = 1; i <= path.getNameCount(); i++) {
            String currentPath = path.subpath(0, i).toString();
            if (!currentPath.startsWith(separator)) {
                currentPath = separator + currentPath;
            }

            OzoneLocationPath ozoneLocationPath = processedParents.get(currentPath);
            if (ozoneLocationPath == null && !SLASH.equals(currentPath)) {
                ozoneLocationPath = ozoneLocationRepository.findOzoneLocationPathWithAclBy(bucketId, currentPath);
                if (ozoneLocationPath == null) {
                    // For the first prefix the parent is the root separator, which is never
                    // cached, so the new row gets no parent.
                    String parentPath = i > 1 ? path.subpath(0, i - 1).toString() : separator;
                    if (!parentPath.startsWith(separator)) {
                        parentPath = separator + parentPath;
                    }
                    OzoneLocationPath parentLocationPath = processedParents.get(parentPath);
                    // saveAndFlush gives the row its id before the next, deeper prefix uses it as
                    // parent.
                    OzoneLocation ozoneLocation = ozoneLocationRepository.saveAndFlush(createNewOzoneFolder(currentPath, clusterId, bucketId, parentLocationPath));
                    ozoneLocationPath = new OzoneLocationPath(ozoneLocation);
                }
                // Found and created prefixes are both cached, so createNewOzoneFolders can look up
                // the direct parent by its path string.
                processedParents.put(currentPath, ozoneLocationPath);
            }
        }
    }

    /**
     * Builds, without saving, a NEW folder row that inherits permission, owner and group from its
     * parent entry; without one it gets 'drwxr-xr-x' and null owner and group. The NEW status is
     * what makes it removable later through deleteNewOzoneFolders.
     */
    private OzoneLocation createNewOzoneFolder(String path, ClusterPK clusterId, Long bucketId, OzoneLocationPath parentLocationPath) {
        Long parentLocationId = parentLocationPath != null ? parentLocationPath.locationId() : null;
        String permission = parentLocationPath != null ? parentLocationPath.permission() : "drwxr-xr-x";
        String userName = parentLocationPath != null ? parentLocationPath.owner() : null;
        String groupName = parentLocationPath != null ? parentLocationPath.group() : null;

        return OzoneLocation.builder()
                .clusterId(clusterId)
                .bucketNamespaceId(bucketId)
                .path(path)
                .permission(permission)
                .locationStatus(FSLocationStatus.NEW)
                .parentId(parentLocationId)
                .userName(userName)
                .groupName(groupName)
                .build();
    }

    /**
     * Deletes user-created folders that are still NEW and unmapped, either with their whole
     * subtree or only when they have no children, and returns the ids chosen for deletion.
     */
    @Transactional
    public Set<Long> deleteNewOzoneFolders(Long bucketNamespaceId, @Valid @NotNull DeleteOzoneLocationRequest request) {
        Set<Long> toDeleteIds = request.deleteWithSubdirectories()
                ? collectDeletionCandidatesWithSubdirectories(bucketNamespaceId, request.ozoneLocationIds())
                : collectDeletionCandidatesLeafOnly(bucketNamespaceId, request.ozoneLocationIds());

        ozoneLocationRepository.deleteAllById(
                toDeleteIds.stream()
                        .sorted(Comparator.reverseOrder())
                        .toList()
        );
        return toDeleteIds;
    }

    /**
     * Takes ids in ascending order and skips any already selected as part of an earlier tree. A
     * candidate's subtree is taken whole only when the candidate passes isEligibleForDeletion and
     * none of its descendants is non-NEW or mapped; otherwise nothing of it is selected. Example:
     * '/a' NEW with '/a/b' SCANNED selects neither.
     */
    private Set<Long> collectDeletionCandidatesWithSubdirectories(Long bucketNamespaceId, Collection<Long> ozoneLocationIds) {
        Set<Long> toDeleteIds = new HashSet<>();

        for (Long ozoneLocationId : ozoneLocationIds.stream().sorted().toList()) {
            if (toDeleteIds.contains(ozoneLocationId)) {
                continue;
            }

            OzoneLocation ozoneLocation = ozoneLocationRepository.findById(ozoneLocationId).orElse(null);
            if (isEligibleForDeletion(ozoneLocation, bucketNamespaceId)) {
                // The eligibility check guarantees a non-null row here.
                List<OzoneLocation> subLocations = ozoneLocationRepository.findAllSubByBucketNamespaceIdAndPathStartingWith(bucketNamespaceId, FileUtils.addTailingSlash(ozoneLocation.getPath()));
                boolean hasNonNewSubLocation = subLocations.stream()
                        .anyMatch(loc -> !FSLocationStatus.NEW.equals(loc.getLocationStatus()) || loc.getMappingStatus() != null);
                if (!hasNonNewSubLocation) {
                    toDeleteIds.addAll(subLocations.stream().map(BaseLocation::getId).toList());
                    toDeleteIds.add(ozoneLocationId);
                }
            }
        }

        return toDeleteIds;
    }

    /**
     * A null row, a status other than NEW, any mapping status, or a different bucket makes the row
     * ineligible, so ids from another bucket are ignored.
     */
    private static boolean isEligibleForDeletion(OzoneLocation location, Long bucketNamespaceId) {
        return location != null
                && location.getLocationStatus().equals(FSLocationStatus.NEW)
                && location.getMappingStatus() == null
                && Objects.equals(location.getBucketNamespaceId(), bucketNamespaceId);
    }

    /**
     * Same eligibility rules plus no children; a folder with children is left out without notice,
     * and each remaining candidate costs one hasChildren query.
     */
    private Set<Long> collectDeletionCandidatesLeafOnly(Long bucketNamespaceId, Collection<Long> ozoneLocationIds) {
        return ozoneLocationRepository.findAllById(ozoneLocationIds).stream()
                .filter(loc -> loc.getLocationStatus().equals(FSLocationStatus.NEW) && loc.getMappingStatus() == null)
                .filter(loc -> Objects.equals(loc.getBucketNamespaceId(), bucketNamespaceId))
                .map(BaseLocation::getId)
                .filter(id -> !ozoneLocationRepository.hasChildren(id))
                .collect(Collectors.toSet());
    }

    /**
     * Transactional entry point; the internal variant carries no annotation of its own and is also
     * called from within this class during layout reconciliation.
     */
    @Transactional
    public void deleteOzoneLocationTrees(List<Long> rootLocationIds) {
        deleteOzoneLocationTreesInternal(rootLocationIds);
    }

    /**
     * Deletes all OzoneLocation trees rooted at the given location IDs, unconditionally.
     * Unlike {@link #deleteNewOzoneFolders}, this does NOT filter by mappingStatus or locationStatus.
     */
    public void deleteOzoneLocationTreesInternal(List<Long> rootLocationIds) {
        if (rootLocationIds.isEmpty()) {
            return;
        }
        // Ids with no row are skipped.
        for (OzoneLocation root : ozoneLocationRepository.findAllById(rootLocationIds)) {
            // '/a/' rather than '/a' is the prefix handed to the query, so a sibling such as '/ab'
            // does not share it.
            List<OzoneLocation> allToDelete = new ArrayList<>(
                    ozoneLocationRepository.findAllSubByBucketNamespaceIdAndPathStartingWith(
                            root.getBucketNamespaceId(), root.getPath() + "/"));
            // Deepest first, with the root appended last.
            allToDelete.sort(Comparator.comparingInt((OzoneLocation loc) -> loc.getPath().length()).reversed());
            allToDelete.add(root);
            for (OzoneLocation loc : allToDelete) {
                // Each delete is flushed before the next, so the statements reach the database in
                // this child-first order.
                ozoneLocationRepository.delete(loc);
                ozoneLocationRepository.flush();
            }
        }
    }

    @Transactional(readOnly = true)
    public Set<Long> findAllSubIds(Long id) {
        return ozoneLocationRepository.findAllSubIds(id);
    }

    @Override
    @Transactional(readOnly = true)
    public OzoneLocationPath getLocationPathIdByPath(Long locationId) {
        return ozoneLocationRepository.findOzoneLocationPathWithAclBy(locationId);
    }

    /**
     * Applies partial updates: a null field on an incoming object keeps the stored value, and
     * change events are merged. Objects without id are ignored, and if any id has no row nothing
     * is written and false is returned.
     */
    @Override
    @Transactional
    public boolean updateOzoneLocations(List<OzoneLocation> ozoneLocations) {
        // Extract IDs from the ozoneLocations list
        List<Long> ozoneLocationIds = ozoneLocations.stream()
                .map(BaseLocation::getId)
                .filter(Objects::nonNull)
                .toList();

        if (ozoneLocationIds.isEmpty()) {
            LOGGER.warn("No ozone location IDs provided for update");
            return false;
        }

        // Fetch all existing OzoneLocation entities by IDs
        Map<Long, OzoneLocation> existingOzoneLocationsMap = ozoneLocationRepository.findAllById(ozoneLocationIds)
                .stream()
                .collect(Collectors.toMap(BaseLocation::getId, ozoneLocation -> ozoneLocation));

        // Repeated ids also fail here: ids [5, 5] give a list of 2 but a map of 1, so the method
        // returns false.
        if (existingOzoneLocationsMap.size() != ozoneLocationIds.size()) {
            LOGGER.warn("Not all ozone locations found. Expected: {}, Found: {}",
                    ozoneLocationIds.size(), existingOzoneLocationsMap.size());
            return false;
        }

        // Map fields from ozoneLocations to the existing ozoneLocation entities using mapToOzoneLocations
        List<OzoneLocation> updatedOzoneLocations = mapToOzoneLocations(ozoneLocations, existingOzoneLocationsMap);

        // Save all updated ozone locations
        ozoneLocationRepository.saveAllAndFlush(updatedOzoneLocations);

        LOGGER.debug("Successfully updated {} ozone locations", updatedOzoneLocations.size());
        return true;
    }

    @Transactional(readOnly = true)
    public List<Long> getOzoneLocationIdsWithPendingChangeEvents(@Valid @NotNull ManagedClusterPK managedClusterId) {
        ClusterPK clusterId = ClusterUtils.getClusterId(managedClusterId);
        return ozoneLocationRepository.findIdsWithPendingChangeEvents(clusterId);
    }

    @Transactional(readOnly = true)
    public List<Long> getOzoneLocationIdsWithPendingChangeEvents(@NotNull Long transitionId) {
        return ozoneLocationRepository.findIdsWithPendingChangeEventsByTransitionId(transitionId);
    }

    @Transactional(readOnly = true)
    public List<Long> getBucketNamespaceIdsByLocationIds(Collection<Long> locationIds) {
        // Null or empty input returns an empty list without a query.
        if (locationIds == null || locationIds.isEmpty()) {
            return List.of();
        }
        return ozoneLocationRepository.findDistinctBucketNamespaceIdsByLocationIds(locationIds);
    }

    /**
     * existing is non-null here because updateOzoneLocations has checked that every id was found;
     * the stored instance is returned, not the incoming one.
     */
    private List<OzoneLocation> mapToOzoneLocations(List<OzoneLocation> ozoneLocations, Map<Long, OzoneLocation> existingOzoneLocationsMap) {
        return ozoneLocations.stream()
                .filter(ozoneLocation -> ozoneLocation.getId() != null)
                .map(ozoneLocation -> {
                    OzoneLocation existing = existingOzoneLocationsMap.get(ozoneLocation.getId());
                    if (ozoneLocation.getPath() != null) {
                        existing.setPath(ozoneLocation.getPath());
                    }
                    if (ozoneLocation.getPermission() != null) {
                        existing.setPermission(ozoneLocation.getPermission());
                    }
                    if (ozoneLocation.getModificationTime() != null) {
                        existing.setModificationTime(ozoneLocation.getModificationTime());
                    }
                    if (ozoneLocation.getAccessTime() != null) {
                        existing.setAccessTime(ozoneLocation.getAccessTime());
                    }
                    if (ozoneLocation.getLocationStatus() != null) {
                        existing.setLocationStatus(ozoneLocation.getLocationStatus());
                    }
                    if (ozoneLocation.getMappingStatus() != null) {
                        existing.setMappingStatus(ozoneLocation.getMappingStatus());
                    }
                    mergeEvents(existing, ozoneLocation);
                    return existing;
                })
                .toList();
    }

    /**
     * An incoming event whose id matches a stored event only sets that event's completion time to
     * the incoming modification time; other fields of the incoming event are not copied. Events
     * without id, or with an unknown id, are appended. Example: stored events 1 and 2, incoming 2
     * and one without id: event 2 is completed and the new one added.
     */
    private void mergeEvents(OzoneLocation existing, OzoneLocation scanned) {
        if (scanned.getOzoneLocationChangeEvents() != null && !scanned.getOzoneLocationChangeEvents().isEmpty()) {
            if (existing.getOzoneLocationChangeEvents() == null) {
                existing.setOzoneLocationChangeEvents(new ArrayList<>());
            }

            // Map for quick ID lookup
            Map<Long, OzoneLocationChangeEvent> existingEventsById = existing.getOzoneLocationChangeEvents().stream()
                    .collect(Collectors.toMap(FsChangeEvent::getId, Function.identity()));

            for (OzoneLocationChangeEvent event : scanned.getOzoneLocationChangeEvents()) {
                if (event.getId() != null && existingEventsById.containsKey(event.getId())) {
                    // Update existing event
                    existingEventsById.get(event.getId()).setCompletedAt(scanned.getModificationTime());
                } else {
                    // Add new event if not found
                    existing.getOzoneLocationChangeEvents().add(event);
                }
            }
        }
    }

    /**
     * Reconciles one bucket's folder tree with the incoming list, then applies the collected
     * deletions once all levels have been processed.
     */
    @Transactional
    public void saveOzoneFolders(List<OzoneFolder> folders, Long bucketId, ClusterPK clusterId) {
        OzoneUtils.SaveReconciliationResult<OzoneLocation, OzoneLocationChangeEvent> result =
                saveAndCollectOzoneFolderDeletes(folders, bucketId, clusterId);
        executeFolderDeletes(result.pendingDeletes());
    }

    /**
     * Walks the incoming tree breadth-first, one level per loop pass, and reconciles each level
     * against the stored rows under the same parents. Unmatched stored rows are collected as
     * pending deletes rather than deleted, and are returned with the map from path to id of every
     * kept or created folder.
     */
    private OzoneUtils.SaveReconciliationResult<OzoneLocation, OzoneLocationChangeEvent> saveAndCollectOzoneFolderDeletes(
            List<OzoneFolder> folders, Long bucketId, ClusterPK clusterId) {
        Queue<FolderWithParent> queue = new ArrayDeque<>();
        Map<String, Long> allPathToId = new HashMap<>();
        List<OzoneUtils.PendingDelete<OzoneLocation, OzoneLocationChangeEvent>> allPendingDeletes = new ArrayList<>();

        for (OzoneFolder folder : folders) {
            // Top-level folders get path '/' + name and no parent id.
            queue.add(new FolderWithParent(folder, SLASH + folder.getName(), null));
        }

        // A do-while runs at least once, so an empty folder list still loads the stored root-level
        // folders and queues them all for deletion; the cascade calls in saveOzoneStructureLayout
        // rely on this.
        do {
            // Only the entries queued before this pass make up the level; children added during
            // the pass wait for the next one.
            int levelSize = queue.size();
            List<FolderWithParent> currentLevel = new ArrayList<>(levelSize);
            for (int i = 0; i < levelSize; i++) {
                currentLevel.add(queue.poll());
            }

            ExistingFolderData existing = loadExistingFolderData(currentLevel, bucketId);

            Map<String, Long> levelPathToId = new HashMap<>();
            Set<Long> matchedIds = new HashSet<>();

            for (FolderWithParent fwp : currentLevel) {
                // Placeholders carry no folder; they only contribute their parent id to the
                // sibling lookup.
                if (fwp.folder() == null) continue;
                processIncomingFolder(fwp, existing, levelPathToId, matchedIds, bucketId, clusterId);
            }

            // A stored row matched neither by id nor by path is queued for deletion together with
            // its latest pending event, if any.
            for (OzoneLocation dbLocation : existing.all()) {
                if (!matchedIds.contains(dbLocation.getId())) {
                    allPendingDeletes.add(new OzoneUtils.PendingDelete<>(dbLocation, existing.pendingEvents().get(dbLocation.getId())));
                }
            }

            allPathToId.putAll(levelPathToId);

            for (FolderWithParent fwp : currentLevel) {
                if (fwp.folder() == null) continue;
                // The parent id for the next level comes from this level's map; a folder that was
                // neither created nor matched has none.
                Long parentId = levelPathToId.get(fwp.path());

                if (CollectionUtils.isNotEmpty(fwp.folder().getFolders())) {
                    for (OzoneFolder child : fwp.folder().getFolders()) {
                        // The child path is the parent path plus '/' and the name: '/a' and 'b'
                        // give '/a/b'.
                        queue.add(new FolderWithParent(child, fwp.path() + SLASH + child.getName(), parentId));
                    }
                } else if (parentId != null) {
                    // placeholder entry so existing children of a leaf folder are reconciled on the next level
                    queue.add(new FolderWithParent(null, fwp.path(), parentId));
                }
            }

        } while (!queue.isEmpty());

        return new OzoneUtils.SaveReconciliationResult<>(allPathToId, allPendingDeletes);
    }

    /**
     * Each pending delete is reconciled against the action of its pending event, with DELETE as
     * the new action, and the outcome is applied; a deletion has no incoming folder and no diff.
     */
    private void executeFolderDeletes(
            List<OzoneUtils.PendingDelete<OzoneLocation, OzoneLocationChangeEvent>> pendingDeletes) {
        for (OzoneUtils.PendingDelete<OzoneLocation, OzoneLocationChangeEvent> pendingDelete : pendingDeletes) {
            OzoneLocationChangeEvent pendingEvent = pendingDelete.pendingEvent();
            FSActionType existingAction = pendingEvent != null ? pendingEvent.getActionType() : null;
            OzoneUtils.ReconciliationResult result = OzoneUtils.reconcileModifyEntity(existingAction, FSActionType.DELETE);
            applyFolderReconciliation(result, pendingDelete.entity(), null, pendingEvent, Map.of());
        }
    }

    /**
     * Loads the stored siblings of a level and indexes them by path and by id; two stored rows
     * with the same path make toMap throw.
     */
    private ExistingFolderData loadExistingFolderData(List<FolderWithParent> foldersAtLevel, Long bucketId) {
        List<OzoneLocation> all = findAllSiblingsFolderInDb(bucketId, foldersAtLevel);
        Map<String, OzoneLocation> byPath = all.stream()
                .collect(Collectors.toMap(BaseLocation::getPath, Function.identity()));
        Map<Long, OzoneLocation> byId = all.stream()
                .collect(Collectors.toMap(BaseLocation::getId, Function.identity()));
        // Keeps, per location, the uncompleted event with the highest id: pending events 7 and 9
        // on one location keep 9.
        Map<Long, OzoneLocationChangeEvent> pendingEvents = changeEventService.findByLocationIdIn(byId.keySet()).stream()
                .filter(e -> e.getCompletedAt() == null)
                .collect(Collectors.toMap(OzoneLocationChangeEvent::getLocationId, Function.identity(),
                        (e1, e2) -> e2.getId() > e1.getId() ? e2 : e1));
        return new ExistingFolderData(all, byPath, byId, pendingEvents);
    }

    /**
     * Matches one incoming folder to a stored row, by id first and path second. An unmatched
     * folder is created when reconcileNewEntity returns CREATE, gets a change event if the outcome
     * names one, and is set NEW. A matched folder is marked so it escapes deletion, and is
     * reconciled as MODIFY only when the mapper reports differing fields; no difference means no
     * write and no event.
     */
    private void processIncomingFolder(FolderWithParent fwp, ExistingFolderData existing,
                                       Map<String, Long> result, Set<Long> matchedIds,
                                       Long bucketId, ClusterPK clusterId) {
        OzoneLocation matched = resolveExistingFolder(fwp, existing);

        if (matched == null) {
            OzoneUtils.ReconciliationResult reconciliationResult = OzoneUtils.reconcileNewEntity(FSActionType.CREATE);
            if (reconciliationResult.entityAction() == FSActionType.CREATE) {
                // Flushed so the id exists for the event and for this folder's children on the
                // next level.
                OzoneLocation saved = ozoneLocationRepository.saveAndFlush(
                        OzoneFolderMapper.toEntity(fwp.folder(), fwp.path(), fwp.parentId(), bucketId, clusterId));
                if (reconciliationResult.eventAction() != null) {
                    changeEventService.saveAll(List.of(buildLocationEvent(reconciliationResult.eventAction(), saved.getId(), null)));
                }
                // NEW is set after the mapper and saved again, so it replaces whatever status the
                // mapper filled in.
                saved.setLocationStatus(FSLocationStatus.NEW);
                ozoneLocationRepository.save(saved);
                result.put(saved.getPath(), saved.getId());
                LOGGER.info("Folder created: {}", saved.getPath());
            }
            return;
        }

        matchedIds.add(matched.getId());
        // Keyed by the incoming path, which differs from the stored one when the folder was
        // matched by id under a new name; its children are then built from the new path.
        result.put(fwp.path(), matched.getId());

        OzoneLocationChangeEvent pendingEvent = existing.pendingEvents().get(matched.getId());
        FSActionType existingAction = pendingEvent != null ? pendingEvent.getActionType() : null;
        Map<String, String> diff = OzoneFolderMapper.diff(matched, fwp.folder());
        if (!diff.isEmpty()) {
            OzoneUtils.ReconciliationResult reconciliationResult = OzoneUtils.reconcileModifyEntity(existingAction, FSActionType.MODIFY);
            applyFolderReconciliation(reconciliationResult, matched, fwp.folder(), pendingEvent, diff);
        }
    }

    /**
     * Applies a reconciliation outcome to one folder. The status is set from the event action
     * first. DELETE removes the pending event and the folder's subtree and stops. MODIFY copies
     * the incoming fields, saves, and moves descendant paths if the path changed. Then the event
     * is written: a pending event with the same action is reused with only its payload refreshed;
     * otherwise the pending one is replaced by a new event.
     */
    private void applyFolderReconciliation(OzoneUtils.ReconciliationResult result, OzoneLocation entity,
                                          OzoneFolder incoming, OzoneLocationChangeEvent pendingEvent,
                                          Map<String, String> diff) {
        entity.setLocationStatus(LocationUtils.fromActionType(result.eventAction()));

        if (result.entityAction() == FSActionType.DELETE) {
            LOGGER.info("Folder deleted: {}", entity.getPath());
            if (pendingEvent != null) {
                changeEventService.deleteAll(List.of(pendingEvent));
                // Flushed so the event removal is written before the subtree's delete statements.
                ozoneLocationRepository.flush();
            }
            deleteOzoneLocationTreesInternal(List.of(entity.getId()));
            return;
        }

        if (result.entityAction() == FSActionType.MODIFY) {
            LOGGER.info("Folder modified: {} — changed fields: {}", entity.getPath(), diff.keySet());
            String oldPath = entity.getPath();
            OzoneFolderMapper.updateEntity(entity, incoming);
            ozoneLocationRepository.save(entity);
            if (!oldPath.equals(entity.getPath())) {
                propagateDescendantPathChange(entity.getBucketNamespaceId(), oldPath, entity.getPath());
            }
        }

        // The diff is serialized as payload only when the outcome asks for one; otherwise the
        // payload is null.
        String payload = result.setPayload() ? JsonUtils.serializePayload(diff) : null;

        // Example: a pending MODIFY event met by another MODIFY keeps its row and is saved only if
        // the payload changed; a pending event of a different action is deleted and a new event
        // saved.
        if (pendingEvent != null && pendingEvent.getActionType() == result.eventAction()) {
            if (!Objects.equals(pendingEvent.getPayload(), payload)) {
                pendingEvent.setPayload(payload);
                changeEventService.saveAll(List.of(pendingEvent));
            }
        } else {
            if (pendingEvent != null) {
                changeEventService.deleteAll(List.of(pendingEvent));
            }
            changeEventService.saveAll(List.of(buildLocationEvent(result.eventAction(), entity.getId(), payload)));
            ozoneLocationRepository.save(entity);
        }
    }

    /**
     * Rewrites the prefix of each descendant path returned for the old path plus '/': old '/a' and
     * new '/x' turn '/a/b/c' into '/x' + '/b/c' = '/x/b/c', while '/ab' is not part of the prefix.
     * Parent ids are unchanged; only path strings move.
     */
    private void propagateDescendantPathChange(Long bucketNamespaceId, String oldPath, String newPath) {
        List<OzoneLocation> descendants = ozoneLocationRepository.findAllSubByBucketNamespaceIdAndPathStartingWith(
                bucketNamespaceId, oldPath + "/");
        for (OzoneLocation descendant : descendants) {
            descendant.setPath(newPath + descendant.getPath().substring(oldPath.length()));
        }
        if (!descendants.isEmpty()) {
            ozoneLocationRepository.saveAll(descendants);
        }
    }

    /**
     * No completion time is set here; loadExistingFolderData treats events without one as pending.
     */
    private static OzoneLocationChangeEvent buildLocationEvent(FSActionType actionType, Long locationId, String payload) {
        return OzoneLocationChangeEvent.builder()
                .actionType(actionType)
                .locationId(locationId)
                .payload(payload)
                .build();
    }

    /**
     * An id match must be among the rows loaded for this level; an id not among them, or no id,
     * falls back to the path. Matching by id lets a renamed folder keep its row.
     */
    private static OzoneLocation resolveExistingFolder(FolderWithParent fwp, ExistingFolderData existing) {
        if (fwp.folder().getId() != null) {
            OzoneLocation byId = existing.byId().get(fwp.folder().getId());
            if (byId != null) {
                return byId;
            }
        }
        return existing.byPath().get(fwp.path());
    }

    /**
     * One queued entry of the breadth-first walk: a null folder marks a placeholder, path is the
     * full path from the bucket root, and parentId is the stored parent's id or null at the top
     * level.
     */
    private record FolderWithParent(OzoneFolder folder, String path, Long parentId) {
    }

    /**
     * Reconciles a cluster's whole Ozone structure in two phases. Phase 1 saves volumes, then each
     * volume's buckets, then each bucket's folders, and only collects deletions, including
     * cascades beneath volumes and buckets that disappeared. Phase 2 applies them. A volume or
     * bucket missing from the returned name maps throws IllegalArgumentException, an unchecked
     * exception, so by default Spring rolls the whole transaction back.
     */
    @Transactional
    public void saveOzoneStructureLayout(@NotNull ManagedClusterPK managedClusterId,
                                         @Valid OzoneStructureLayout ozoneStructureLayout) {

        ClusterPK clusterId = ClusterUtils.getClusterId(managedClusterId);
        List<OzoneVolume> volumes = ozoneStructureLayout.getVolumes();

        LOGGER.info("Saving Ozone structure layout for cluster {}: {} volume(s)", clusterId, volumes.size());

        // Phase 1 — collection
        OzoneUtils.SaveReconciliationResult<VolumeNamespace, VolumeNamespaceChangeEvent> volumeResult =
                volumeNamespaceService.saveAndCollectOzoneVolumeDeletes(volumes, clusterId);
        Map<String, Long> volumeNameToId = volumeResult.nameToId();

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Volumes surviving: {}", volumeNameToId.keySet());
            if (!volumeResult.pendingDeletes().isEmpty()) {
                LOGGER.debug("Volumes pending delete: {}", volumeResult.pendingDeletes().stream()
                        .map(d -> d.entity().getName())
                        .toList());
            }
        }

        List<OzoneUtils.PendingDelete<BucketNamespace, BucketNamespaceChangeEvent>> allBucketDeletes = new ArrayList<>();
        List<OzoneUtils.PendingDelete<OzoneLocation, OzoneLocationChangeEvent>> allFolderDeletes = new ArrayList<>();

        for (OzoneVolume volume : volumes) {
            Long volumeId = volumeNameToId.get(volume.getName());
            if (volumeId == null) {
                throw new IllegalArgumentException(
                        "Volume '%s' was not persisted — cannot save its buckets".formatted(volume.getName()));
            }

            // A null bucket list is treated as empty, and a null folder list likewise below.
            List<OzoneBucket> buckets = CollectionUtils.isEmpty(volume.getBuckets()) ? List.of() : volume.getBuckets();
            OzoneUtils.SaveReconciliationResult<BucketNamespace, BucketNamespaceChangeEvent> bucketResult =
                    bucketNamespaceService.saveAndCollectOzoneBucketDeletes(buckets, volumeId, clusterId);
            allBucketDeletes.addAll(bucketResult.pendingDeletes());

            for (OzoneBucket bucket : buckets) {
                Long bucketId = bucketResult.nameToId().get(bucket.getName());
                if (bucketId == null) {
                    throw new IllegalArgumentException(
                            "Bucket '%s' in volume '%s' was not persisted — cannot save its folders"
                                    .formatted(bucket.getName(), volume.getName()));
                }
                List<OzoneFolder> folders = CollectionUtils.isEmpty(bucket.getFolders()) ? List.of() : bucket.getFolders();
                OzoneUtils.SaveReconciliationResult<OzoneLocation, OzoneLocationChangeEvent> folderResult =
                        saveAndCollectOzoneFolderDeletes(folders, bucketId, clusterId);
                allFolderDeletes.addAll(folderResult.pendingDeletes());
            }

            // Cascade: collect folder deletes for buckets pending delete under this volume
            for (OzoneUtils.PendingDelete<BucketNamespace, BucketNamespaceChangeEvent> bucketDelete : bucketResult.pendingDeletes()) {
                // Empty-list reconciliation of a disappearing bucket collects its stored top-level
                // folders as pending deletes; their subtrees go with them when the delete reaches
                // deleteOzoneLocationTreesInternal.
                OzoneUtils.SaveReconciliationResult<OzoneLocation, OzoneLocationChangeEvent> cascadeResult =
                        saveAndCollectOzoneFolderDeletes(List.of(), bucketDelete.entity().getId(), clusterId);
                allFolderDeletes.addAll(cascadeResult.pendingDeletes());
            }
        }

        // Cascade: collect bucket + folder deletes for volumes pending delete
        for (OzoneUtils.PendingDelete<VolumeNamespace, VolumeNamespaceChangeEvent> volumeDelete : volumeResult.pendingDeletes()) {
            // An empty-list bucket reconciliation collects the buckets of a disappearing volume,
            // and each of those buckets has its top-level folders collected the same way.
            OzoneUtils.SaveReconciliationResult<BucketNamespace, BucketNamespaceChangeEvent> cascadeBucketResult =
                    bucketNamespaceService.saveAndCollectOzoneBucketDeletes(List.of(), volumeDelete.entity().getId(), clusterId);
            allBucketDeletes.addAll(cascadeBucketResult.pendingDeletes());

            for (OzoneUtils.PendingDelete<BucketNamespace, BucketNamespaceChangeEvent> bucketDelete : cascadeBucketResult.pendingDeletes()) {
                OzoneUtils.SaveReconciliationResult<OzoneLocation, OzoneLocationChangeEvent> cascadeFolderResult =
                        saveAndCollectOzoneFolderDeletes(List.of(), bucketDelete.entity().getId(), clusterId);
                allFolderDeletes.addAll(cascadeFolderResult.pendingDeletes());
            }
        }

        LOGGER.info("Applying deletes — {} folder(s), {} bucket(s), {} volume(s)",
                allFolderDeletes.size(), allBucketDeletes.size(), volumeResult.pendingDeletes().size());

        // Phase 2 — deletion (bottom-up: folders → buckets → volumes)
        executeFolderDeletes(allFolderDeletes);
        bucketNamespaceService.executeBucketDeletes(allBucketDeletes);
        volumeNamespaceService.executeVolumeDeletes(volumeResult.pendingDeletes());

        LOGGER.info("Structure layout saved for cluster {}", clusterId);
    }

    /**
     * Finds all OzoneLocation entities in the DB that are siblings with respect to the entire next level
     * of incoming folders. This covers both root-level folders (parentId IS NULL) and children of all
     * non-null parentIds present in the next level, enabling reconciliation of DB-only entries.
     */
    private List<OzoneLocation> findAllSiblingsFolderInDb(Long bucketId, List<FolderWithParent> foldersAtLevel) {
        Set<Long> nonNullParentIds = foldersAtLevel.stream()
                .map(FolderWithParent::parentId)
                .filter(Objects::nonNull)
                .collect(Collectors.toSet());

        List<OzoneLocation> siblings = new ArrayList<>();

        // An empty level occurs only on the first pass with an empty folder list, as in the
        // cascade calls; it loads the root-level folders.
        boolean hasRootFolders = foldersAtLevel.isEmpty() || foldersAtLevel.stream().anyMatch(f -> f.parentId() == null);
        if (hasRootFolders) {
            siblings.addAll(ozoneLocationRepository.findFolderByBucketNamespaceAndParentIdIsNull(bucketId));
        }
        if (!nonNullParentIds.isEmpty()) {
            siblings.addAll(ozoneLocationRepository.findFolderByBucketNamespaceIdAndParentIdIn(bucketId, nonNullParentIds));
        }

        return siblings;
    }

    /**
     * Returns the structural changes still pending on the given cluster: volumes, buckets and folders
     * whose change events have not been completed yet.
     */
    @Transactional(readOnly = true)
    public OzonePendingChangesView getPendingItems(@Valid @NotNull ManagedClusterPK managedClusterId) {
        ClusterPK clusterId = ClusterUtils.getClusterId(managedClusterId);

        // Only locations of this cluster with uncompleted events are loaded; none means no further
        // location queries.
        List<Long> pendingLocationIds = ozoneLocationRepository.findIdsWithPendingChangeEvents(clusterId);
        List<OzoneLocationView> folderViews;
        if (pendingLocationIds.isEmpty()) {
            folderViews = List.of();
        } else {
            List<OzoneLocation> locations = ozoneLocationRepository.findAllByIdWithNamespacesAndEvents(pendingLocationIds);
            // Each location's event list is replaced by the events the event service returns for
            // it, or an empty list when there are none.
            Map<Long, List<OzoneLocationChangeEvent>> eventsByLocationId = changeEventService.findByLocationIdIn(pendingLocationIds).stream()
                    .collect(Collectors.groupingBy(OzoneLocationChangeEvent::getLocationId));
            locations.forEach(loc -> loc.setOzoneLocationChangeEvents(eventsByLocationId.getOrDefault(loc.getId(), List.of())));
            folderViews = locations.stream()
                    .filter(loc -> loc.getBucketNamespace() != null)
                    .map(OzoneLocationMapper::toOzoneLocationView)
                    .toList();
        }

        List<Long> pendingBucketIds = bucketNamespaceService.getBucketNamespaceIdsWithPendingChangeEvents(managedClusterId);
        // Buckets the mapper turns into null are dropped.
        List<BucketNamespaceView> bucketViews = bucketNamespaceService.getBucketNamespaces(pendingBucketIds).stream()
                .map(BucketNamespaceMapper::toView)
                .filter(Objects::nonNull)
                .toList();

        List<Long> pendingVolumeIds = volumeNamespaceService.getVolumeNamespaceIdsWithPendingChangeEvents(managedClusterId);
        List<VolumeNamespaceView> volumeViews = volumeNamespaceService.getVolumeNamespaces(pendingVolumeIds).stream()
                .map(VolumeNamespaceMapper::toView)
                .toList();

        return new OzonePendingChangesView(volumeViews, bucketViews, folderViews);
    }

    @Transactional(readOnly = true)
    public List<OzoneLocation> getPendingLocations(@Valid @NotNull ManagedClusterPK managedClusterId) {
        return getPendingLocationsInternal(managedClusterId);
    }

    /**
     * Carries no transaction annotation, so callers with their own transaction can use it
     * directly; an empty id list returns without the second query.
     */
    public List<OzoneLocation> getPendingLocationsInternal(ManagedClusterPK managedClusterId) {
        ClusterPK clusterId = ClusterUtils.getClusterId(managedClusterId);
        List<Long> ids = ozoneLocationRepository.findIdsWithPendingChangeEvents(clusterId);
        if (ids.isEmpty()) {
            return List.of();
        }
        return ozoneLocationRepository.findAllByIdWithNamespacesAndEvents(ids);
    }

    /**
     * Snapshot of the stored rows for one level: the same rows indexed by path and by id, plus the
     * latest uncompleted event per location id.
     */
    private record ExistingFolderData(
            List<OzoneLocation> all,
            Map<String, OzoneLocation> byPath,
            Map<Long, OzoneLocation> byId,
            Map<Long, OzoneLocationChangeEvent> pendingEvents
    ) {}
}
