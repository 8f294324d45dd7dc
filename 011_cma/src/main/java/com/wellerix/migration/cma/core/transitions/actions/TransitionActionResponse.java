/*
 * Result of one action request: the saved TransitionAction record together with views of the steps
 * the executor reported as modified.
 */
package com.wellerix.migration.cma.core.transitions.actions;

import com.wellerix.migration.cma.commons.domain.transitions.TransitionAction;
import com.wellerix.migration.cma.core.transitions.steps.TransitionStepView;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class TransitionActionResponse {
    private TransitionAction action;
    private List<TransitionStepView> modifiedSteps;
}
