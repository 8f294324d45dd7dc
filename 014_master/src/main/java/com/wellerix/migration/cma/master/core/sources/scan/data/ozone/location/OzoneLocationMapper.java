/*
 * Converts Ozone location data between the persisted OzoneLocation entity, the OzoneLocationView
 * returned to callers, and the OzoneScanFolderResult used to launch a single-folder scan.
 * Entity-to-view conversion splits the entity's label versions into cluster and plan label sets
 * and resolves the displayed status from the change events. It then overlays any pending modify
 * event onto the built view. The page and collection variants delegate each element to the
 * single-entity conversion. The Hive-aware page variant attaches related Hive tables and databases
 * afterwards. All methods are static and keep no state between calls.
 */
package com.wellerix.migration.cma.master.core.sources.scan.data.ozone.location;

import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterPK;
import com.wellerix.migration.cma.master.commons.domain.label.ClusterLabel;
import com.wellerix.migration.cma.master.commons.domain.label.PlanLabel;
import com.wellerix.migration.cma.master.commons.domain.scan.data.HiveDatabase;
import com.wellerix.migration.cma.master.commons.domain.scan.data.HiveTable;
import com.wellerix.migration.cma.master.commons.domain.scan.data.LocationUtils;
import com.wellerix.migration.cma.master.commons.domain.scan.data.OzoneLocation;
import com.wellerix.migration.cma.master.commons.domain.scan.data.OzoneLocationChangeEvent;
import com.wellerix.migration.cma.master.commons.domain.scan.data.OzoneLocationLabels;
import com.wellerix.migration.cma.master.commons.sources.scan.data.FSScanningModeType;
import com.wellerix.migration.cma.master.commons.sources.scan.data.ozone.OzoneScanFolderResult;
import com.wellerix.migration.cma.master.commons.sources.scan.data.ozone.location.OzoneLocationWithHiveTables;
import com.wellerix.migration.cma.master.commons.utils.FileUtils;
import com.wellerix.migration.cma.master.core.labels.clusters.domain.ClusterLabelView;
import com.wellerix.migration.cma.master.core.labels.clusters.domain.LabelMapper;
import com.wellerix.migration.cma.master.core.labels.plans.PlanLabelMapper;
import com.wellerix.migration.cma.master.core.labels.plans.PlanLabelView;
import com.wellerix.migration.cma.master.core.mapping.ozone.OzoneLocationMapMapper;
import com.wellerix.migration.cma.master.core.sources.scan.RMPolicyMapper;
import com.wellerix.migration.cma.master.core.sources.scan.data.hive.RelatedHiveTableView;
import com.wellerix.migration.cma.master.core.sources.scan.data.ozone.OzoneLocationView;
import com.wellerix.migration.cma.master.core.sources.scan.data.ozone.bucketnamespace.BucketNamespaceMapper;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.hibernate.proxy.HibernateProxy;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;

/**
 * Mapper class between OzoneLocation entities, OzoneLocationView objects and the scan result object (OzoneScanFolderResult)
 */
public class OzoneLocationMapper {
    /**
     * Only static methods exist, so instantiation is blocked.
     */
    private OzoneLocationMapper() {
    }

    /**
     * Builds a FOLDER_ONLY scan request around exactly one location, whose parent path is derived
     * from the view's path; the location itself comes from toEntity, so a view missing its cluster
     * or server id makes this throw.
     */
    public static OzoneScanFolderResult toOzoneScanFolderResult(OzoneLocationView ozoneLocationView, String kerberosPrincipal){
        return OzoneScanFolderResult.builder()
                .bucketNamespaceId(ozoneLocationView.getBucketNamespaceId())
                .parentPath(FileUtils.parentPath(ozoneLocationView.getPath()))
                .kerberosPrincipal(kerberosPrincipal)
                .fsScanningModeType(FSScanningModeType.FOLDER_ONLY)
                .scannedOzoneLocations(List.of(toEntity(ozoneLocationView)))
                .build();

    }

    /**
     * Returns null for a null view; otherwise copies the stored fields one-to-one and folds
     * serverId and clusterId into the composite ClusterPK key.
     */
    public static OzoneLocation toEntity(OzoneLocationView view) {
        if (view == null) {
            return null;
        }

        // Both ids form the entity's composite key, so the conversion is refused rather than
        // producing an entity with a partial key.
        if (view.getClusterId() == null || view.getServerId() == null) {
            throw new IllegalArgumentException("clusterId and serverId are required");
        }

        ClusterPK clusterPK = ClusterPK.builder()
                .serverId(view.getServerId())
                .clusterId(view.getClusterId())
                .build();

        return OzoneLocation.builder()
                .id(view.getId())
                .clusterId(clusterPK)
                .bucketNamespaceId(view.getBucketNamespaceId())
                .path(view.getPath())
                .replication(view.getReplication())
                .modificationTime(view.getModificationTime())
                .accessTime(view.getAccessTime())
                .preferredBlockSize(view.getPreferredBlockSize())
                .blocksCount(view.getBlocksCount())
                .fileSize(view.getFileSize())
                .nsQuota(view.getNsQuota())
                .dsQuota(view.getDsQuota())
                .permission(view.getPermission())
                .userName(view.getUserName())
                .groupName(view.getGroupName())
                .parentId(view.getParentId())
                .locationStatus(view.getLocationStatus())
                .mappingStatus(view.getMappingStatus())
                .build();
    }

    /**
     * Only the page content is converted; the original pageable and total element count are passed
     * through so pagination metadata stays identical to the source page.
     */
    public static Page<OzoneLocationView> toOzoneLocationViews(Page<OzoneLocation> ozoneLocations) {
        return new PageImpl<>(
                ozoneLocations.stream()
                        .map(OzoneLocationMapper::toOzoneLocationView)
                        .toList(),
                ozoneLocations.getPageable(),
                ozoneLocations.getTotalElements()
        );
    }

    /**
     * Element-wise conversion with no paging; the result is an unmodifiable list from
     * Stream.toList.
     */
    public static List<OzoneLocationView> toOzoneLocationViews(Collection<OzoneLocation> ozoneLocations) {
        return ozoneLocations.stream()
                .map(OzoneLocationMapper::toOzoneLocationView)
                .toList();
    }

    /**
     * Expects the entity's cluster key to be set, since serverId and clusterId are read from it
     * unconditionally; a null label-version set is treated as empty, giving empty label sets in
     * the view.
     */
    public static OzoneLocationView toOzoneLocationView(OzoneLocation ozoneLocation) {
        Set<ClusterLabelView> clusterLabelViews = Optional.ofNullable(ozoneLocation.getLabelVersions())
                .orElse(Collections.emptySet())
                .stream()
                .map(OzoneLocationLabels::getLabel)
                .filter(Objects::nonNull)
                .map(label -> {
                    // An instanceof check on a Hibernate proxy tests the proxy class, not the
                    // loaded label subtype, so the proxy is unwrapped first; getImplementation
                    // initializes a lazy proxy, which loads the label.
                    if (label instanceof HibernateProxy) {
                        Object unproxied = ((HibernateProxy) label).getHibernateLazyInitializer().getImplementation();
                        if (unproxied instanceof ClusterLabel) {
                            return (ClusterLabel) unproxied;
                        }
                    } else if (label instanceof ClusterLabel) {
                        return (ClusterLabel) label;
                    }
                    // Labels that are not cluster labels, including unwrapped plan labels, map to
                    // null here and are removed by the next filter.
                    return null;
                })
                .filter(Objects::nonNull)
                .map(LabelMapper::toClusterLabelView)
                .collect(Collectors.toSet());
        // Same pass as above over the same label versions, this time keeping only PlanLabel
        // instances, so each label lands in at most one of the two sets.
        Set<PlanLabelView> planLabelViews = Optional.ofNullable(ozoneLocation.getLabelVersions())
                .orElse(Collections.emptySet())
                .stream()
                .map(OzoneLocationLabels::getLabel)
                .filter(Objects::nonNull)
                .map(label -> {
                    if (label instanceof HibernateProxy) {
                        Object unproxied = ((HibernateProxy) label).getHibernateLazyInitializer().getImplementation();
                        if (unproxied instanceof PlanLabel) {
                            return (PlanLabel) unproxied;
                        }
                    } else if (label instanceof PlanLabel) {
                        return (PlanLabel) label;
                    }
                    return null;
                })
                .filter(Objects::nonNull)
                .map(PlanLabelMapper::toPlanLabelView)
                .collect(Collectors.toSet());

        // The view's locationStatus is not copied verbatim: LocationUtils.computeLocationStatus
        // derives it from the change events together with the stored status.
        OzoneLocationView view = OzoneLocationView.builder()
                .id(ozoneLocation.getId())
                .serverId(ozoneLocation.getClusterId().getServerId())
                .clusterId(ozoneLocation.getClusterId().getClusterId())
                .path(ozoneLocation.getPath())
                .replication(ozoneLocation.getReplication())
                .modificationTime(ozoneLocation.getModificationTime())
                .accessTime(ozoneLocation.getAccessTime())
                .preferredBlockSize(ozoneLocation.getPreferredBlockSize())
                .blocksCount(ozoneLocation.getBlocksCount())
                .fileSize(ozoneLocation.getFileSize())
                .nsQuota(ozoneLocation.getNsQuota())
                .dsQuota(ozoneLocation.getDsQuota())
                .permission(ozoneLocation.getPermission())
                .userName(ozoneLocation.getUserName())
                .groupName(ozoneLocation.getGroupName())
                .accessTime(ozoneLocation.getAccessTime())
                .clusterLabels(clusterLabelViews)
                .planLabels(planLabelViews)
                .policies(RMPolicyMapper.toRMPolicyViews(ozoneLocation.getRmPolicies()))
                .parentId(ozoneLocation.getParentId())
                .bucketNamespaceId(ozoneLocation.getBucketNamespaceId())
                .bucketNamespaceView(BucketNamespaceMapper.toView(ozoneLocation.getBucketNamespace()))
                .locationStatus(LocationUtils.computeLocationStatus(ozoneLocation.getOzoneLocationChangeEvents(),
                        ozoneLocation.getLocationStatus()))
                .mappingStatus(ozoneLocation.getMappingStatus())
                .mappedLocations(OzoneLocationMapMapper.toOzoneLocationMapView(ozoneLocation.getMappedLocations()))
                .build();
        // Runs after build so a pending modification's values replace the stored ones in what the
        // caller sees, while the entity itself is left untouched.
        applyPendingModifyOverlay(view, ozoneLocation.getOzoneLocationChangeEvents());
        return view;
    }

    /**
     * Only non-null payload fields override the view; for example, a pending payload with path
     * "/vol/bucket/new" and a null userName changes the view's path but keeps the stored userName.
     * With no pending modify event nothing changes.
     */
    private static void applyPendingModifyOverlay(OzoneLocationView view,
                                                   List<OzoneLocationChangeEvent> ozoneLocationChangeEvents) {
        LocationUtils.findPendingModifyEvent(ozoneLocationChangeEvents)
                .map(OzoneLocationChangeEvent::getPayloadEntity)
                .ifPresent(payload -> {
                    if (payload.getPath() != null) {
                        view.setPath(payload.getPath());
                    }
                    if (payload.getUserName() != null) {
                        view.setUserName(payload.getUserName());
                    }
                    if (payload.getGroupName() != null) {
                        view.setGroupName(payload.getGroupName());
                    }
                    if (payload.getPermission() != null) {
                        view.setPermission(payload.getPermission());
                    }
                });
    }

    /**
     * Convert a page of OzoneLocationWithHiveTables to a page of OzoneLocationView,
     * each carrying the list of Hive tables and databases referencing that location.
     */
    public static Page<OzoneLocationView> toOzoneLocationViewsWithHiveTables(Page<OzoneLocationWithHiveTables> locationsWithHiveTables) {
        // Reads getContent directly and keeps the source pageable and total count. Each
        // container's location goes through the standard entity conversion before its related Hive
        // tables and databases are set on the resulting view.
        return new PageImpl<>(
                locationsWithHiveTables.getContent().stream()
                        .map(container -> {
                            OzoneLocationView view = toOzoneLocationView(container.getOzoneLocation());
                            view.setRelatedHiveTables(toRelatedHiveTableViews(container.getHiveTables()));
                            view.setRelatedHiveDatabases(toRelatedHiveDatabaseViews(container.getHiveDatabases()));
                            return view;
                        })
                        .toList(),
                locationsWithHiveTables.getPageable(),
                locationsWithHiveTables.getTotalElements()
        );
    }

    /**
     * One view entry per table. databaseName is null when a table has no associated database
     * rather than failing on the missing reference.
     */
    private static List<RelatedHiveTableView> toRelatedHiveTableViews(List<HiveTable> hiveTables) {
        return hiveTables.stream()
                .map(ht -> RelatedHiveTableView.builder()
                        .databaseName(ht.getHiveDatabase() != null ? ht.getHiveDatabase().getName() : null)
                        .tableName(ht.getTblName())
                        .tableType(ht.getTblType())
                        .build())
                .toList();
    }

    /**
     * Convert a list of HiveDatabase entities to RelatedHiveTableView with tableName/tableType set to null.
     */
    private static List<RelatedHiveTableView> toRelatedHiveDatabaseViews(List<HiveDatabase> hiveDatabases) {
        // Databases reuse the table view type with tableName and tableType null. Consumers can
        // tell a database-level reference from a table reference by that null tableName.
        return hiveDatabases.stream()
                .map(hd -> RelatedHiveTableView.builder()
                        .databaseName(hd.getName())
                        .tableName(null)
                        .tableType(null)
                        .build())
                .toList();
    }
}
