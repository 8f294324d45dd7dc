/*
 * Runs a user action on one event of a transition, given either as a boolean confirm flag or as an
 * ExecutionActionType.
 */
package com.wellerix.migration.cma.master.commons.transitions.actions;

import com.wellerix.migration.cma.master.commons.domain.transitions.ExecutionActionType;

import org.springframework.transaction.annotation.Transactional;

public interface TransitionActionProvider {


    @Transactional
    void performUserAction(Long transitionId, Long eventId, boolean confirm);

    @Transactional
    void performUserAction(Long transitionId, Long eventId, ExecutionActionType actionType);

}
