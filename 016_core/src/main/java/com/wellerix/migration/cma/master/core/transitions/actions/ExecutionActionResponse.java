/*
 * Result of a user action: the stored action record plus views of every step the action changed.
 */
package com.wellerix.migration.cma.master.core.transitions.actions;

import com.wellerix.migration.cma.master.core.transitions.steps.ExecutionStepView;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class ExecutionActionResponse {

    private ExecutionActionView action;
    /**
     * Order follows the executor, e.g. COMPLETE's steps come before those of the READY that
     * follows it.
     */
    private List<ExecutionStepView> modifiedSteps;

}
