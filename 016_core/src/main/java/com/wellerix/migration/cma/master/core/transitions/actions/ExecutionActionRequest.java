/*
 * Request body for performing an action on an execution's steps; only the action type is validated
 * as required.
 */
package com.wellerix.migration.cma.master.core.transitions.actions;

import com.wellerix.migration.cma.master.commons.domain.transitions.ExecutionActionType;

import jakarta.validation.constraints.NotNull;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class ExecutionActionRequest {

    /**
     * May be null: the service's initial-state call sends READY with no step id.
     */
    private Long transitionStepId;
    @NotNull
    private ExecutionActionType action;
}
