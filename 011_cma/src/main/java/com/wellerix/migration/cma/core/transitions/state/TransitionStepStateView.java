/*
 * Carries one transition step's state, its output and error file and log texts, and its output
 * item views, as a Lombok bean that can also be built with a builder.
 */
package com.wellerix.migration.cma.core.transitions.state;

import com.wellerix.migration.cma.commons.domain.transitions.TransitionStepState;
import com.wellerix.migration.cma.core.transitions.steps.TransitionStepOutputItemView;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class TransitionStepStateView {

    private Long transitionStepId;

    private Long transitionId;

    private TransitionStepState state;

    private String outputFile;

    private String outputLog;

    private String errorFile;

    private String errorLog;

    /**
     * Output item views nest through their children, as in the play-and-task tree that
     * TransitionStepOutputService builds.
     */
    private List<TransitionStepOutputItemView> outputItems;

}
