/*
 * Holds the state of one transition step: its id, owning transition id and state; the output and
 * error files and contents joined across its commands' last executions; and output items parsed
 * from the joined output log.
 */
package com.wellerix.migration.cma.master.core.transitions.state;

import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionStepState;
import com.wellerix.migration.cma.master.core.transitions.steps.ExecutionStepOutputItemView;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Builder
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ExecutionStepStateView {
    private Long executionStepId;
    private Long executionId;
    private TransitionStepState state;
    private String outputFile;
    private String outputLog;
    private String errorFile;
    private String errorLog;
    private List<ExecutionStepOutputItemView> outputItems;
}
