/*
 * Converts HDFS location entities into HdfsLocationView objects, one at a time, as a list or as a
 * page. It can also enrich each view with the Hive tables and databases tied to that location.
 * Every variant passes through toHdfsLocationView, which copies the scalar fields, splits the
 * attached labels into cluster labels and plan labels, and hands policies and mapped locations to
 * their own mappers. The Hive variants set two extra lists on the finished view. The class has
 * only static methods and a private constructor, so it is never instantiated.
 */
package com.wellerix.migration.cma.master.core.sources.scan.data.hdfs;

import com.wellerix.migration.cma.master.commons.domain.label.ClusterLabel;
import com.wellerix.migration.cma.master.commons.domain.label.PlanLabel;
import com.wellerix.migration.cma.master.commons.domain.scan.data.HdfsLocation;
import com.wellerix.migration.cma.master.commons.domain.scan.data.HdfsLocationLabels;
import com.wellerix.migration.cma.master.commons.domain.scan.data.HiveDatabase;
import com.wellerix.migration.cma.master.commons.domain.scan.data.HiveTable;
import com.wellerix.migration.cma.master.commons.sources.scan.data.hdfs.HdfsLocationWithHiveTables;
import com.wellerix.migration.cma.master.core.labels.clusters.domain.ClusterLabelView;
import com.wellerix.migration.cma.master.core.labels.clusters.domain.LabelMapper;
import com.wellerix.migration.cma.master.core.labels.plans.PlanLabelMapper;
import com.wellerix.migration.cma.master.core.labels.plans.PlanLabelView;
import com.wellerix.migration.cma.master.core.mapping.hdfs.HdfsLocationMapMapper;
import com.wellerix.migration.cma.master.core.sources.scan.RMPolicyMapper;
import com.wellerix.migration.cma.master.core.sources.scan.data.hive.RelatedHiveTableView;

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

public class HdfsLocationMapper {

    private HdfsLocationMapper() {
    }

    /**
     * Maps only the page content and reuses the original pageable and total count, so the result
     * keeps the same page number, size and total.
     */
    public static Page<HdfsLocationView> toHdfsLocationViews(final Page<HdfsLocation> hdfsLocations) {
        return new PageImpl<>(
                hdfsLocations.stream()
                        .map(HdfsLocationMapper::toHdfsLocationView)
                        .toList(),
                hdfsLocations.getPageable(),
                hdfsLocations.getTotalElements()
        );
    }

    /**
     * Maps every element with toHdfsLocationView and, unlike the page variant, carries no paging
     * data.
     */
    public static List<HdfsLocationView> toHdfsLocationViews(final Collection<HdfsLocation> hdfsLocations) {
        return hdfsLocations.stream()
                .map(HdfsLocationMapper::toHdfsLocationView)
                .toList();
    }

    /**
     * Maps getContent and carries over the pageable and the total, so the paging metadata stays
     * unchanged.
     */
    public static Page<HdfsLocationView> toHdfsLocationViewsWithHiveTables(final Page<HdfsLocationWithHiveTables> locationsWithHiveTables) {
        return new PageImpl<>(
                locationsWithHiveTables.getContent().stream()
                        .map(container -> {
                            // The base view is built first, and the Hive table and database lists
                            // are set on it afterwards straight from the container.
                            HdfsLocationView view = toHdfsLocationView(container.getHdfsLocation());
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
     * Does the same enrichment as the page variant, for a plain list.
     */
    public static List<HdfsLocationView> toHdfsLocationViewsWithHiveTables(final List<HdfsLocationWithHiveTables> locationsWithHiveTables) {
        return locationsWithHiveTables.stream()
                .map(container -> {
                    HdfsLocationView view = toHdfsLocationView(container.getHdfsLocation());
                    view.setRelatedHiveTables(toRelatedHiveTableViews(container.getHiveTables()));
                    view.setRelatedHiveDatabases(toRelatedHiveDatabaseViews(container.getHiveDatabases()));
                    return view;
                })
                .toList();
    }

    private static List<RelatedHiveTableView> toRelatedHiveTableViews(final List<HiveTable> hiveTables) {
        // A table with no linked database gives a view with a null database name; it is not
        // dropped.
        return hiveTables.stream()
                .map(ht -> RelatedHiveTableView.builder()
                        .databaseName(ht.getHiveDatabase() != null ? ht.getHiveDatabase().getName() : null)
                        .tableName(ht.getTblName())
                        .tableType(ht.getTblType())
                        .build())
                .toList();
    }

    private static List<RelatedHiveTableView> toRelatedHiveDatabaseViews(final List<HiveDatabase> hiveDatabases) {
        // Databases reuse the table view type with table name and type left null, so a database
        // entry carries only its name.
        return hiveDatabases.stream()
                .map(hd -> RelatedHiveTableView.builder()
                        .databaseName(hd.getName())
                        .tableName(null)
                        .tableType(null)
                        .build())
                .toList();
    }

    /**
     * Both label passes treat a null label collection as empty and skip entries without a label,
     * so the resulting sets may be empty but are never null. Collecting into sets drops views that
     * compare equal.
     */
    public static HdfsLocationView toHdfsLocationView(final HdfsLocation hdfsLocation) {
        // Extract ClusterLabel instances from HdfsLocationLabels and convert to ClusterLabelView
        Set<ClusterLabelView> clusterLabelViews = Optional.ofNullable(hdfsLocation.getLabelVersions())
                .orElse(Collections.emptySet())
                .stream()
                .map(HdfsLocationLabels::getLabel)
                .filter(Objects::nonNull)
                .map(label -> {
                    // Unwrap Hibernate proxy before checking the label type
                    if (label instanceof HibernateProxy proxy) {
                        // A lazy proxy only extends the declared label type, so instanceof
                        // ClusterLabel fails on the proxy even when the entity is a cluster label.
                        // getImplementation returns the loaded entity, and the type test runs on
                        // that instead.
                        Object implementation = proxy.getHibernateLazyInitializer().getImplementation();
                        if (implementation instanceof ClusterLabel clusterLabel) {
                            return clusterLabel;
                        }
                    } else if (label instanceof ClusterLabel clusterLabel) {
                        return clusterLabel;
                    }
                    // Labels of any other type, plan labels included, become null here and are
                    // filtered out next.
                    return null;
                })
                .filter(Objects::nonNull)
                .map(LabelMapper::toClusterLabelView)
                .collect(Collectors.toSet());

        // Extract PlanLabel instances from HdfsLocationLabels and convert to PlanLabelView
        Set<PlanLabelView> planLabelViews = Optional.ofNullable(hdfsLocation.getLabelVersions())
                .orElse(Collections.emptySet())
                .stream()
                .map(HdfsLocationLabels::getLabel)
                .filter(Objects::nonNull)
                .map(label -> {
                    // Unwrap Hibernate proxy before checking the label type
                    if (label instanceof HibernateProxy proxy) {
                        // The plan-label pass unwraps proxies the same way, so a mixed collection
                        // is split between the two sets.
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

        // The composite cluster key is split into separate server id and cluster id fields, and
        // policies and mapped locations go through their own mappers.
        return HdfsLocationView.builder()
                .id(hdfsLocation.getId())
                .serverId(hdfsLocation.getClusterId().getServerId())
                .clusterId(hdfsLocation.getClusterId().getClusterId())
                .path(hdfsLocation.getPath())
                .replication(hdfsLocation.getReplication())
                .modificationTime(hdfsLocation.getModificationTime())
                .accessTime(hdfsLocation.getAccessTime())
                .preferredBlockSize(hdfsLocation.getPreferredBlockSize())
                .blocksCount(hdfsLocation.getBlocksCount())
                .fileSize(hdfsLocation.getFileSize())
                .nsQuota(hdfsLocation.getNsQuota())
                .dsQuota(hdfsLocation.getDsQuota())
                .permission(hdfsLocation.getPermission())
                .userName(hdfsLocation.getUserName())
                .groupName(hdfsLocation.getGroupName())
                .accessTime(hdfsLocation.getAccessTime())
                .clusterLabels(clusterLabelViews)
                .planLabels(planLabelViews)
                .policies(RMPolicyMapper.toRMPolicyViews(hdfsLocation.getRmPolicies()))
                .parentId(hdfsLocation.getParentId())
                .snapshottable(hdfsLocation.getSnapshottable())
                .snapshottableParentId(hdfsLocation.getSnapshottableParentId())
                .locationStatus(hdfsLocation.getLocationStatus())
                .mappingStatus(hdfsLocation.getMappingStatus())
                .mappedLocations(HdfsLocationMapMapper.toHdfsLocationMapView(hdfsLocation.getMappedLocations()))
                .build();
    }
}
