/*
 * Looks up plan labels within one plan, either by a list of label names or by label ids.
 */
package com.wellerix.migration.cma.master.commons.plans;

import com.wellerix.migration.cma.master.commons.domain.label.PlanLabel;

import java.util.List;

public interface PlanLabelProvider {
    List<PlanLabel> getLabelByNameList(Long planId, List<String> labelNameList);

    List<PlanLabel> getLabelByIdList(Long planId, List<Long> labelIdList);
}
