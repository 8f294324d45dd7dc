/*
 * Converts cluster label entities and their latest versions into view objects for API responses,
 * in both paged and list form. Page overloads map only the current page's content and carry over
 * the source pageable and total count, so paging metadata is unchanged. Version views are built
 * from a ClusterLabelVersion plus its owning ClusterLabel, and either may arrive as a Hibernate
 * lazy proxy. Two private helpers therefore unwrap the proxy's real object and return null when it
 * is not the cluster subtype. Every method is static and keeps no state.
 */
package com.wellerix.migration.cma.master.core.labels.clusters.domain;

import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;
import com.wellerix.migration.cma.master.commons.domain.label.ClusterLabel;
import com.wellerix.migration.cma.master.commons.domain.label.ClusterLabelVersion;
import com.wellerix.migration.cma.master.commons.domain.label.Label;
import com.wellerix.migration.cma.master.commons.domain.label.LabelVersion;
import com.wellerix.migration.cma.master.commons.domain.ranger.RangerPolicy;
import com.wellerix.migration.cma.master.commons.domain.scan.data.BaseLocation;
import com.wellerix.migration.cma.master.commons.domain.scan.data.CdeAirflow;
import com.wellerix.migration.cma.master.commons.domain.scan.data.HBaseTable;
import com.wellerix.migration.cma.master.commons.domain.scan.data.HiveTable;
import com.wellerix.migration.cma.master.commons.domain.scan.workload.HiveSQLFile;
import com.wellerix.migration.cma.master.commons.domain.scan.workload.OozieJobDefinition;
import com.wellerix.migration.cma.master.commons.domain.scan.workload.SparkAppExecution;
import com.wellerix.migration.cma.master.commons.exceptions.ApiException;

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

public class LabelMapper {

    /**
     * Blocks instantiation, since every member is static.
     */
    private LabelMapper() {
    }

    public static Page<ClusterLabelView> toClusterLabelViews(Page<ClusterLabel> labels) {
        // Only the elements of the current page are mapped, while getTotalElements keeps the
        // overall count: a page of 10 out of 95 labels still reports 95 in total.
        return new PageImpl<>(labels.stream()
                .map(LabelMapper::toClusterLabelView)
                .collect(Collectors.toList()), labels.getPageable(), labels.getTotalElements());
    }

    public static List<ClusterLabelView> toClusterLabelViews(Collection<ClusterLabel> clusterLabels) {
        // A null collection yields an empty list and null elements are skipped, so the result can
        // be shorter than the input.
        return Optional.ofNullable(clusterLabels).orElse(Collections.emptyList()).stream()
                .filter(Objects::nonNull)
                .map(LabelMapper::toClusterLabelView)
                .collect(Collectors.toList());
    }

    /**
     * Copies only id, cluster key, name and colour. The label must be non-null: the collection
     * overload filters nulls first, but the page overload passes each element straight through.
     */
    public static ClusterLabelView toClusterLabelView(ClusterLabel clusterLabel) {
        ManagedClusterPK managedClusterId = clusterLabel.getManagedClusterId();
        return ClusterLabelView.builder()
                .id(clusterLabel.getId())
                .managedClusterId(managedClusterId)
                .name(clusterLabel.getName())
                .color(clusterLabel.getColor())
                .build();
    }

    /**
     * Each label is mapped through its latest version. One label whose latest version is null or
     * not a ClusterLabelVersion makes toClusterLabelVersionView throw ApiException, which fails
     * the whole page.
     */
    public static Page<ClusterLabelVersionView> toClusterLabelVersionViews(Page<ClusterLabel> labels) {
        return new PageImpl<>(labels.stream()
                .map(LabelMapper::toClusterLabelVersionView)
                .collect(Collectors.toList()), labels.getPageable(), labels.getTotalElements());
    }

    /**
     * Each label's latest version is unwrapped with the same proxy handling used by
     * toClusterLabelVersionView(ClusterLabel). A null set is not tolerated here, but null latest versions
     * are dropped by the overload below.
     */
    public static List<ClusterLabelVersionView> toClusterLabelVersionViews(Set<ClusterLabel> labels) {
        // Stream.toList permits null elements, so versions that failed to unwrap reach the
        // Collection overload as nulls.
        return toClusterLabelVersionViews(
                labels.stream().map(Label::getLatestVersion)
                        .map(LabelMapper::toClusterLabelVersion)
                        .toList());
    }

    public static List<ClusterLabelVersionView> toClusterLabelVersionViews(
            Collection<ClusterLabelVersion> versions) {
        // A null collection gives an empty list, and null versions are dropped instead of reaching
        // the null check in toClusterLabelVersionView.
        return Optional.ofNullable(versions).orElse(Collections.emptyList()).stream()
                .filter(Objects::nonNull).map(LabelMapper::toClusterLabelVersionView).toList();
    }

    public static ClusterLabelVersionView toClusterLabelVersionView(ClusterLabel clusterLabel) {
        // The latest version is unwrapped first. A null or non-cluster version becomes null here,
        // and the called overload rejects it with ApiException.
        return toClusterLabelVersionView(toClusterLabelVersion(clusterLabel.getLatestVersion()));
    }

    private static ClusterLabelVersion toClusterLabelVersion(LabelVersion labelVersion) {
        // A lazy proxy's own class is not ClusterLabelVersion, so a plain instanceof check would
        // miss it. The lazy initializer returns the real entity, loading it if needed.
        if (labelVersion instanceof HibernateProxy hibernateProxy) {
            if (hibernateProxy.getHibernateLazyInitializer().getImplementation() instanceof ClusterLabelVersion clusterLabelVersion) {
                return clusterLabelVersion;
            }
        } else if (labelVersion instanceof ClusterLabelVersion clusterLabelVersion) {
            return clusterLabelVersion;
        }
        // Reached for null input, for a proxy around another LabelVersion subtype, and for a
        // non-proxy that is not a ClusterLabelVersion.
        return null;
    }

    public static ClusterLabelVersionView toClusterLabelVersionView(ClusterLabelVersion clusterLabelVersion) {
        if (clusterLabelVersion == null) {
            // Null becomes an ApiException rather than a NullPointerException further down, so
            // callers get an API error.
            throw new ApiException("ClusterLabelVersion must not be null");
        }

        // The owning label goes through the same proxy unwrapping. If it is not a ClusterLabel,
        // the error message carries the version's label id.
        ClusterLabel clusterLabel = Optional.ofNullable(
                        clusterLabelVersion)
                .map(LabelMapper::toClusterLabel)
                .orElseThrow(
                        () -> new ApiException("CLusterLabel not found for label version id: %d".formatted(
                                clusterLabelVersion.getLabelId())));

        // The view id is the label id, not a version id, and version comes from labelVersionNo.
        // Each related set is null-safe, so a null set becomes an empty list. Hive SQL files and
        // Oozie definitions are listed by path, Spark executions by execution id, and the rest by
        // entity id. checkResult is always empty from this mapper.
        return ClusterLabelVersionView.builder()
                .id(clusterLabelVersion.getLabelId())
                .version(clusterLabelVersion.getLabelVersionNo())
                .managedClusterId(clusterLabel.getManagedClusterId())
                .name(clusterLabel.getName())
                .color(clusterLabel.getColor())
                .hiveTableIds(Optional.ofNullable(clusterLabelVersion.getHiveTables()).orElse(Collections.emptySet())
                        .stream().map(HiveTable::getId).toList())
                .hdfsLocationIds(Optional.ofNullable(clusterLabelVersion.getHdfsLocations())
                        .orElse(Collections.emptySet())
                        .stream().map(BaseLocation::getId).toList())
                .ozoneLocationIds(Optional.ofNullable(clusterLabelVersion.getOzoneLocations())
                        .orElse(Collections.emptySet())
                        .stream().map(BaseLocation::getId).toList())
                .hbaseTableIds(Optional.ofNullable(clusterLabelVersion.getHBaseTables()).orElse(Collections.emptySet())
                        .stream().map(HBaseTable::getId).toList())
                .hiveSQLFiles(Optional.ofNullable(clusterLabelVersion.getHiveSQLFiles()).orElse(Collections.emptySet())
                        .stream().map(HiveSQLFile::getPath).toList())
                .oozieJobDefinitionPaths(
                        Optional.ofNullable(clusterLabelVersion.getOozieJobDefinitions()).orElse(Collections.emptySet())
                                .stream().map(OozieJobDefinition::getPath).toList())
                .sparkExecutionIds(
                        Optional.ofNullable(clusterLabelVersion.getSparkAppExecutions()).orElse(Collections.emptySet())
                                .stream().map(SparkAppExecution::getExecutionId).toList())
                .cdeAirflowIds(
                        Optional.ofNullable(clusterLabelVersion.getCdeAirflows()).orElse(Collections.emptySet()).stream()
                                .map(CdeAirflow::getId).toList())
                .rangerPolicyIds(
                        Optional.ofNullable(clusterLabelVersion.getRangerPolicies()).orElse(Collections.emptySet())
                                .stream().map(RangerPolicy::getId).toList())
                .checkResult(Collections.emptyList())
                .build();
    }

    /**
     * Mirrors toClusterLabelVersion for the label side: it returns the unwrapped ClusterLabel, or
     * null for a missing label or another Label subtype.
     */
    private static ClusterLabel toClusterLabel(ClusterLabelVersion clusterLabelVersion) {
        Label label = clusterLabelVersion.getLabel();
        if (label instanceof HibernateProxy hibernateProxy) {
            if (hibernateProxy.getHibernateLazyInitializer().getImplementation() instanceof ClusterLabel clusterLabel) {
                return clusterLabel;
            }
        } else if (label instanceof ClusterLabel clusterLabel) {
            return clusterLabel;
        }
        return null;
    }
}
