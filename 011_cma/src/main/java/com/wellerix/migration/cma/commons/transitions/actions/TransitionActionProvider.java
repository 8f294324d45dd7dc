/*
 * Contract for a user action on the record with the given id, selected either by a public flag or
 * by an action type; both overloads are transactional.
 */
package com.wellerix.migration.cma.commons.transitions.actions;

import com.wellerix.migration.cma.commons.domain.transitions.TransitionActionType;

import org.springframework.transaction.annotation.Transactional;

public interface TransitionActionProvider {
    @Transactional
    void performUserAction(Long id, Long userId, boolean isPublic);
    @Transactional
    void performUserAction(Long id, Long userId, TransitionActionType actionType);
}
