/*
 * Represents an execution in API responses as its id, name, description, percent, status, current
 * step and plan. The long constructor turns a Transition plus flat plan and cluster columns into
 * that shape. It derives the status and the current step from the transition's steps and nests the
 * cluster columns into two ClusterInfo objects inside a PlanView.
 */
package com.wellerix.migration.cma.master.core.transitions;

import com.wellerix.migration.cma.master.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionTypes;
import com.wellerix.migration.cma.master.core.clusters.ClusterInfo;
import com.wellerix.migration.cma.master.core.plans.PlanView;
import com.wellerix.migration.cma.master.core.transitions.steps.CurrentStepView;

import lombok.Builder;

@Builder
public record ExecutionView (Long id,
                             String name,
                             String description,
                             Integer percent,
                             String status,
                             CurrentStepView currentStep,
                             PlanView plan
) {

    /**
     * Arguments from serverId to sourceRuntimeVersion describe the source cluster, and those from
     * targetServerId onward describe the target. Their order must match the ClusterInfo
     * constructor calls below.
     */
    public ExecutionView(Transition transition, TransitionTypes transitionTypeId, Long planId, Integer planVersionNo,
                         String planName, String planDescription, Long serverId, String clusterId, String sourceViewId,
                         String sourceClusterTypeName, String sourceClusterIcon, String sourceRuntimeName,
                         String sourceRuntimeVersion, Long targetServerId, String targetClusterId, String targetViewId,
                         String targetClusterTypeName, String targetClusterIcon, String targetRuntimeName,
                         String targetRuntimeVersion) {
        // Status and current step are both computed from transition.getSteps(), so they reflect
        // only the steps loaded with the transition.
        this(
                transition.getId(),
                transition.getName(),
                transition.getDescription(),
                transition.getPercent(),
                TransitionUtils.getTransitionStatus(transition.getSteps()),
                TransitionMapper.toCurrentStepView(TransitionUtils.getCurrentStep(transition.getSteps())),
                new PlanView(planId, planVersionNo, planName, planDescription, transitionTypeId,
                        new ClusterInfo(serverId, clusterId, sourceViewId, sourceClusterTypeName, sourceClusterIcon, sourceRuntimeName, sourceRuntimeVersion ),
                        new ClusterInfo(targetServerId, targetClusterId, targetViewId, targetClusterTypeName, targetClusterIcon, targetRuntimeName, targetRuntimeVersion )
                )
        );
    }
}
