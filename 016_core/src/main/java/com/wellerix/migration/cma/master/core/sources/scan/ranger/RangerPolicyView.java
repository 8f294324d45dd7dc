/*
 * An immutable record with a Lombok builder that holds one policy flattened for display. Grantees
 * are split into allow and deny lists by kind. Resources are keyed by resource type, and linked
 * labels are split into cluster and plan sets.
 */
package com.wellerix.migration.cma.master.core.sources.scan.ranger;

import com.wellerix.migration.cma.master.core.labels.clusters.domain.ClusterLabelView;
import com.wellerix.migration.cma.master.core.labels.plans.PlanLabelView;

import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.Builder;

/**
 * Presentation DTO for Ranger policies.
 */
@Builder
public record RangerPolicyView(
    Long id,
    Long policyId,
    String policyName,
    String serviceName,
    String serviceType,
    String policyType,
    Boolean isEnabled,
    String description,
    String labels,
    List<String> users,
    List<String> groups,
    List<String> roles,
    List<String> denyUsers,
    List<String> denyGroups,
    List<String> denyRoles,
    List<String> permissions,
    Boolean delegateAdmin,
    List<String> conditions,
    Map<String, ResourceDetail> resources,
    Set<ClusterLabelView> clusterLabels,
    Set<PlanLabelView> planLabels,
    String comparisonStatus
) {

    /**
     * Holds every value of one resource type together with the excludes and recursive flags for
     * that type.
     */
    @Builder
    public record ResourceDetail(
        List<String> values,
        Boolean isExcludes,
        Boolean isRecursive
    ) {}
}
