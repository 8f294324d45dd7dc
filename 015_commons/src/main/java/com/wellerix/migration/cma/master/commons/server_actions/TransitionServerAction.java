/*
 * Server action invoked with a transition id and a plan host id.
 */
package com.wellerix.migration.cma.master.commons.server_actions;

public interface TransitionServerAction extends ServerAction  {
    void performServerAction(Long transitionId, Long planHostId);
}
