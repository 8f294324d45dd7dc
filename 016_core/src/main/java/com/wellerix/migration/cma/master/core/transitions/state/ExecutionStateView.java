/*
 * Holds the state of one transition as built by TransitionStateService: its id, percent, target
 * server URL, current step name (empty when there is none), overall status and one view per step.
 */
package com.wellerix.migration.cma.master.core.transitions.state;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Builder
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ExecutionStateView {
    private Long executionId;
    private int percent;
    private String cmServerUrl;
    private String currentStep;
    private String status;
    private List<ExecutionStepStateView> transitionStepStates;

}
