/*
 * Lombok data object that carries one transition's state for serialization: progress percent,
 * target server URL, current step name, status and per-step views.
 */
package com.wellerix.migration.cma.core.transitions.state;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class TransitionStateView {

    private Long transitionId;
    private int percent;
    private String cmServerUrl;
    /**
     * Holds an empty string when no step is current.
     */
    private String currentStep;
    private String status;
    private List<TransitionStepStateView> transitionStepStates;

}
