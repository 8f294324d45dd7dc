/*
 * Request body for an action call. Bean validation requires action. transitionStepId is optional,
 * and for START, RESTART and STOP the queue head's step can override it.
 */
package com.wellerix.migration.cma.core.transitions.actions;

import com.wellerix.migration.cma.commons.domain.transitions.TransitionActionType;

import jakarta.validation.constraints.NotNull;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Builder
@Data
@NoArgsConstructor
@AllArgsConstructor
public class TransitionActionRequest {

    private Long transitionStepId;

    @NotNull
    private TransitionActionType action;
}
