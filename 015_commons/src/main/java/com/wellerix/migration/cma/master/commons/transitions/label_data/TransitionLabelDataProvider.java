package com.wellerix.migration.cma.master.commons.transitions.label_data;

import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterService;
import com.wellerix.migration.cma.master.commons.domain.label.PlanLabel;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionLabelData;

import java.util.List;
import java.util.Set;

public interface TransitionLabelDataProvider {

    /**
     * Builds the label data of a transition from the plan labels selected for it.
     */
    TransitionLabelData createTransitionLabelData(Long transitionId, Set<PlanLabel> planLabels);

    /**
     * Builds the label data of a transition from the target's services and the selected plan
     * labels; the flag marks HBase data that is moved without Replication Manager.
     */
    TransitionLabelData createTransitionLabelData(Long transitionId,
                                                  List<ClusterService> targetServices,
                                                  Set<PlanLabel> planLabels,
                                                  boolean isNonRmHbase);
}
