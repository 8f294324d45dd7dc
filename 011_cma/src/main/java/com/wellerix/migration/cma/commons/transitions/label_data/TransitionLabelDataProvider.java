/*
 * Declares one method that builds TransitionLabelData for an asyncTransitionId from the enabled
 * target services and a set of labels, with a flag that chooses whether test fixed reassignment
 * reports are included.
 */
package com.wellerix.migration.cma.commons.transitions.label_data;

import com.wellerix.migration.cma.commons.domain.label.Label;
import com.wellerix.migration.cma.commons.domain.targets.TargetService;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionLabelData;

import java.util.List;
import java.util.Set;

public interface TransitionLabelDataProvider {
    TransitionLabelData createTransitionLabelData(Long asyncTransitionId,
                                                  List<TargetService> enabledServices,
                                                  Set<Label> labels,
                                                  boolean includeTestFixedReassignmentReports);
}
