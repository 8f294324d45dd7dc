/*
 * Snapshot of one transition step: its state plus the output and error files and logs joined
 * across its commands' last executions.
 */
package com.wellerix.migration.am2cm.server.transitions.state;

import com.wellerix.migration.am2cm.server.transitions.steps.TransitionStepState;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class TransitionStepStateView {

    private Long transitionStepId;

    private Long transitionId;

    private TransitionStepState state;

    private String outputFile;

    private String outputLog;

    private String errorFile;

    private String errorLog;
}
