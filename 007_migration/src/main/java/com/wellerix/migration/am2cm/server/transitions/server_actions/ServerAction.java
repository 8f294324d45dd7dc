/*
 * Contract for an action run for one step of a transition.
 */
package com.wellerix.migration.am2cm.server.transitions.server_actions;

public interface ServerAction {

    void performServerAction(Long transitionId, Long transitionStepId);
}
