/*
 * Converts Ozone location data between the API view, the persistent entity and the scan-result
 * object that create requests use. For writes, toEntity copies the plain fields and builds the
 * composite cluster key. For reads, toOzoneLocationView turns the attached labels into separate
 * cluster-label and plan-label sets, unwrapping Hibernate proxies first. It then maps policies,
 * the bucket namespace and mapped locations, and computes the status from the change events
 * together with the stored status. Last, it lays the values of any pending modify event over the
 * view. The page variants keep the paging metadata of their input, and the Hive variant adds
 * related tables and databases to each view.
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

public class OzoneLocationMapper {

    /**
     * Holds only static methods, so the private constructor blocks instantiation.
     */
    private OzoneLocationMapper() {
    }

    /**
     * Builds a scan result for exactly one folder: the view becomes the only scanned location, and
     * the parent path comes from the view's own path. toEntity runs inside this call, so missing
     * cluster or server IDs throw before the builder completes.
     */
    public static OzoneScanFolderResult toOzoneScanFolderResult(OzoneLocationView request, String kerberosPrincipal) {
        return OzoneScanFolderResult.builder()
                .bucketNamespaceId(request.getBucketNamespaceId())
                .parentPath(FileUtils.parentPath(request.getPath()))
                .kerberosPrincipal(kerberosPrincipal)
                .fsScanningModeType(FSScanningModeType.FOLDER_ONLY)
                .scannedOzoneLocations(List.of(toEntity(request)))
                .build();
    }

    /**
     * A null view gives null, but a view without both cluster IDs throws. Labels, policies, change
     * events and mapped locations are not copied. The location and mapping status are taken from
     * the view exactly as given.
     */
    public static OzoneLocation toEntity(OzoneLocationView view) {
        if (view == null) {
            return null;
        }
        if (view.getClusterId() == null || view.getServerId() == null) {
            throw new IllegalArgumentException("clusterId and serverId are required");
        }
        // The entity is keyed by a composite ClusterPK built from the view's separate server and
        // cluster IDs.
        ClusterPK clusterPK = ClusterPK.builder().serverId(view.getServerId()).clusterId(view.getClusterId()).build();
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
     * Maps the content and reuses the source's pageable and total count. For example, a page of 20
     * entities out of 45 in total becomes a page of 20 views that still reports 45.
     */
    public static Page<OzoneLocationView> toOzoneLocationViews(Page<OzoneLocation> ozoneLocations) {
        return new PageImpl<>(ozoneLocations.stream().map(OzoneLocationMapper::toOzoneLocationView).toList(),
                ozoneLocations.getPageable(),
                ozoneLocations.getTotalElements());
    }

    /**
     * The output list follows the collection's iteration order and cannot be modified, because
     * Stream.toList returns an unmodifiable list.
     */
    public static List<OzoneLocationView> toOzoneLocationViews(Collection<OzoneLocation> ozoneLocations) {
        return ozoneLocations.stream().map(OzoneLocationMapper::toOzoneLocationView).toList();
    }

    /**
     * The entity must have a non-null cluster key, because the server and cluster IDs are read
     * from it without a null check.
     */
    public static OzoneLocationView toOzoneLocationView(OzoneLocation ozoneLocation) {

        // A null label collection counts as empty, and null labels are skipped. Labels of any
        // other type map to null and are filtered out, so a PlanLabel never lands here. Collecting
        // into a Set merges labels whose views are equal.
        Set<ClusterLabelView> clusterLabelViews = Optional.ofNullable(ozoneLocation.getLabelVersions())
                .orElse(Collections.emptySet()).stream()
                .map(OzoneLocationLabels::getLabel)
                .filter(Objects::nonNull)
                .map(label -> {
                    // A lazy proxy's class is not the label's real subtype, so the instanceof test
                    // has to run on the implementation. getImplementation initializes the proxy,
                    // which needs an open session.
                    if (label instanceof HibernateProxy proxy) {
                        Object implementation = proxy.getHibernateLazyInitializer().getImplementation();
                        if (implementation instanceof ClusterLabel clusterLabel) {
                            return clusterLabel;
                        }
                    } else if (label instanceof ClusterLabel clusterLabel) {
                        return clusterLabel;
                    }
                    return null;
                })
                .filter(Objects::nonNull)
                .map(LabelMapper::toClusterLabelView)
                .collect(Collectors.toSet());
        // The same walk again, this time keeping only PlanLabel instances, whether proxied or not.
        Set<PlanLabelView> planLabelViews = Optional.ofNullable(ozoneLocation.getLabelVersions())
                .orElse(Collections.emptySet()).stream()
                .map(OzoneLocationLabels::getLabel)
                .filter(Objects::nonNull)
                .map(label -> {
                    if (label instanceof HibernateProxy proxy) {
                        Object implementation = proxy.getHibernateLazyInitializer().getImplementation();
                        if (implementation instanceof PlanLabel planLabel) {
                            return planLabel;
                        }
                    } else if (label instanceof PlanLabel planLabel) {
                        return planLabel;
                    }
                    return null;
                })
                .filter(Objects::nonNull)
                .map(PlanLabelMapper::toPlanLabelView)
                .collect(Collectors.toSet());

        // The server and cluster IDs come back out of the composite key that toEntity built.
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
                // Status is derived from the change events together with the stored status.
                .locationStatus(LocationUtils.computeLocationStatus(ozoneLocation.getOzoneLocationChangeEvents(),
                        ozoneLocation.getLocationStatus()))
                .mappingStatus(ozoneLocation.getMappingStatus())
                .mappedLocations(OzoneLocationMapMapper.toOzoneLocationMapView(
                        ozoneLocation.getMappedLocations()))
                .build();

        // This runs after build, so pending edits change only the returned view and never the
        // entity.
        applyPendingModifyOverlay(view, ozoneLocation.getOzoneLocationChangeEvents());
        return view;
    }

    /**
     * Overlays the non-null editable fields of the pending modify event (if any) onto the view,
     * without changing the entity.
     */
    private static void applyPendingModifyOverlay(OzoneLocationView view,
                                                   List<OzoneLocationChangeEvent> events) {
        // Example: the stored path is /data/old, and the pending payload has path /data/new and a
        // null user name. The view then shows /data/new together with the stored user name.
        LocationUtils.findPendingModifyEvent(events)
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
     * Each container's location is mapped by toOzoneLocationView, and its related tables and
     * databases are then set on the view. The pageable and total are carried over from the input
     * page.
     */
    public static Page<OzoneLocationView> toOzoneLocationViewsWithHiveTables(
            Page<OzoneLocationWithHiveTables> locationsWithHiveTables) {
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
                locationsWithHiveTables.getTotalElements());
    }

    /**
     * A table without a database gets a null databaseName instead of failing.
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
     * Databases reuse the table view type with tableName and tableType set to null. Those two
     * nulls set a database entry apart from the table entries.
     */
    private static List<RelatedHiveTableView> toRelatedHiveDatabaseViews(List<HiveDatabase> hiveDatabases) {
        return hiveDatabases.stream()
                .map(hd -> RelatedHiveTableView.builder()
                        .databaseName(hd.getName())
                        .tableName(null)
                        .tableType(null)
                        .build())
                .toList();
    }
}
