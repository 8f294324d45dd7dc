/*
 * Action called with an entity id and a transition execution id rather than an execution object.
 */
package com.wellerix.migration.cma.commons.server_actions;

public interface TransitionServerAction extends ServerAction {

    void performServerAction(Long entityId, Long transitionExecutionId);
}
