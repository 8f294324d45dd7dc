package com.wellerix.migration.cma.master.core.sources.scan.data;

import com.wellerix.migration.cma.master.commons.domain.mapping.MappingStatus;
import com.wellerix.migration.cma.master.commons.domain.scan.data.FSLocationStatus;
import com.wellerix.migration.cma.master.core.labels.clusters.domain.ClusterLabelView;
import com.wellerix.migration.cma.master.core.labels.plans.PlanLabelView;
import com.wellerix.migration.cma.master.core.ranger.RangerPolicyIndicatorView;
import com.wellerix.migration.cma.master.core.sources.scan.RMPolicyView;
import com.wellerix.migration.cma.master.core.sources.scan.data.hive.RelatedHiveTableView;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;

/**
 * The fields a scanned file-system location (HDFS or Ozone) shows to the user: its place, its
 * file-system attributes, its labels, replication policies and Ranger policies, and its status.
 */
@Data
@SuperBuilder
@NoArgsConstructor
@AllArgsConstructor
public class FSLocationView {
    private Long id;
    private Long serverId;
    private String clusterId;
    private String path;
    private Long replication;
    private LocalDateTime modificationTime;
    private LocalDateTime accessTime;
    private Long preferredBlockSize;
    private Long blocksCount;
    private Long fileSize;
    private Long nsQuota;
    private Long dsQuota;
    private String permission;
    private String userName;
    private String groupName;
    private Long parentId;
    private Set<ClusterLabelView> clusterLabels;
    private Set<PlanLabelView> planLabels;
    private List<RMPolicyView> policies;
    private List<RangerPolicyIndicatorView> rangerPolicies;
    private FSLocationStatus locationStatus;
    private MappingStatus mappingStatus;
    /**
     * Set when the location still needs a structure mapping in the plan being looked at.
     */
    private boolean mappingNeeded;
    /**
     * The Hive tables and databases whose data sit at this location.
     */
    private List<RelatedHiveTableView> relatedHiveTables;
    private List<RelatedHiveTableView> relatedHiveDatabases;
}
