/*
 * Holds one Hive table's scan data, its cluster and plan labels, access policies and mapping state
 * as a mutable value object. Lombok generates accessors, equality over all fields and a builder,
 * and no logic runs here.
 */
package com.wellerix.migration.cma.master.core.sources.scan.data.hive;

import com.wellerix.migration.cma.master.commons.domain.mapping.MappingStatus;
import com.wellerix.migration.cma.master.commons.domain.scan.data.TableStatus;
import com.wellerix.migration.cma.master.core.labels.clusters.domain.ClusterLabelView;
import com.wellerix.migration.cma.master.core.labels.plans.PlanLabelView;
import com.wellerix.migration.cma.master.core.metadata.mapping.HiveTableMapView;
import com.wellerix.migration.cma.master.core.ranger.RangerPolicyIndicatorView;
import com.wellerix.migration.cma.master.core.sources.scan.RMPolicyView;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The builder creates instances through the all-args constructor, so that constructor must be
 * declared once the no-args one is. The no-args constructor allows creating an empty instance and
 * filling it by setters.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class HiveTableView {

    private Long id;
    private Long serverId;
    private String clusterId;
    private String name;
    private String tableName;
    /**
     * This is a wrapper Boolean, so null means the value is unknown, and unboxing it without a
     * check throws.
     */
    private Boolean isPartitioned;
    private String primaryKeyName;
    private Long partitionCount;
    private String tableType;
    private String dbLocationUri;
    private String locationUri;
    /**
     * Any field the builder is not given stays null rather than empty, so these collections need
     * null checks.
     */
    private Collection<ClusterLabelView> clusterLabels;
    private Collection<PlanLabelView> planLabels;
    private String sreCode;
    private List<RMPolicyView> policies;
    private Long tableSize;
    private String tableFormat;
    private Boolean transactional;
    private String serdeLibrary;
    private String owner;
    private String ownerType;
    private TableStatus tableStatus;
    private MappingStatus mappingStatus;
    /**
     * Duplicates are merged according to HiveTableMapView's own equals and hashCode.
     */
    private Set<HiveTableMapView> mappedTables;
    private List<RangerPolicyIndicatorView> rangerPolicies;

}
