/*
 * Publishes a creation event for an Ansible data query through the transition event provider,
 * passing the transition, source server and cluster ids with a message and state.
 */
package com.wellerix.migration.cma.master.core.ansible;

import com.wellerix.migration.cma.master.commons.domain.State;
import com.wellerix.migration.cma.master.commons.transitions.TransitionCreationEventProvider;

import org.springframework.stereotype.Component;

@Component
public class AnsibleCreationEventPublisher {

    private final TransitionCreationEventProvider transitionCreationEventProvider;

    public AnsibleCreationEventPublisher(TransitionCreationEventProvider transitionCreationEventProvider) {
        this.transitionCreationEventProvider = transitionCreationEventProvider;
    }

    public void publishCreationEvent(GenerateAnsibleDataQuery query, String message, State state) {
        // Queries without a transition publish nothing; with one, the source server must be set,
        // since its id is read unchecked.
        if (query.getTransition() != null) {
            transitionCreationEventProvider.publishTransitionCreationEvent(
                    query.getTransition().getId(),
                    query.getSourceServer().getId(),
                    query.getClusterId(),
                    message,
                    state);
        }
    }

}
