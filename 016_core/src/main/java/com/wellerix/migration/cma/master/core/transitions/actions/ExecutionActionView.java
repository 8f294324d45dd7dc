/*
 * Read-only view of a recorded action, with the action type carried as text.
 */
package com.wellerix.migration.cma.master.core.transitions.actions;

import java.time.LocalDateTime;

import lombok.Builder;

@Builder
public record ExecutionActionView(Long id, Long executionId, Long transitionStepId, String action, String creator,
                                  LocalDateTime created) {

}
