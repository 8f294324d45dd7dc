/*
 * Read-only plan view that holds the plan's identity, version number, name, description and
 * transition type, together with its source and target clusters, each grouped as a ClusterInfo.
 * The extra constructor accepts the same data as nineteen flat values, such as one query row, and
 * folds them into the two ClusterInfo objects.
 */
package com.wellerix.migration.cma.master.core.plans;

import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionTypes;
import com.wellerix.migration.cma.master.core.clusters.ClusterInfo;

import lombok.Builder;

/**
 * The builder works on the canonical record components and takes whole ClusterInfo objects, not
 * the flat cluster columns.
 */
@Builder
public record PlanView(
        Long id,
        Integer versionNo,
        String name,
        String description,
        TransitionTypes transitionTypeId,
        ClusterInfo source,
        ClusterInfo target) {
    /**
     * The arguments are matched by position: five plan values, then seven source-cluster values,
     * then seven target-cluster values in ClusterInfo's order, so reordering them would swap
     * fields silently.
     */
    public PlanView(Long id,
                    Integer versionNo,
                    String name,
                    String description,
                    TransitionTypes transitionTypeId,
                    Long sourceServerId,
                    String sourceClusterId,
                    String sourceViewId,
                    String sourceClusterTypeName,
                    String sourceClusterIcon,
                    String sourceRuntimeName,
                    String sourceRuntimeVersion,
                    Long targetServerId,
                    String targetClusterId,
                    String targetViewId,
                    String targetClusterTypeName,
                    String targetClusterIcon,
                    String targetRuntimeName,
                    String targetRuntimeVersion) {
        this(id,
                versionNo,
                name,
                description,
                transitionTypeId,
                new ClusterInfo(sourceServerId,
                        sourceClusterId,
                        sourceViewId,
                        sourceClusterTypeName,
                        sourceClusterIcon,
                        sourceRuntimeName,
                        sourceRuntimeVersion),
                new ClusterInfo(targetServerId,
                        targetClusterId,
                        targetViewId,
                        targetClusterTypeName,
                        targetClusterIcon,
                        targetRuntimeName,
                        targetRuntimeVersion));
    }
}
