/*
 * Sends Ansible-related status messages to the transition creation event provider. Each event
 * carries the transition id, source server id and source cluster id read from the query, along
 * with the given message and state.
 */
package com.wellerix.migration.cma.core.ansible;

import com.wellerix.migration.cma.commons.domain.State;
import com.wellerix.migration.cma.commons.transitions.TransitionCreationEventProvider;

import org.springframework.stereotype.Component;

@Component
public class AnsibleCreationEventPublisher {

  private final TransitionCreationEventProvider transitionCreationEventProvider;

  public AnsibleCreationEventPublisher(TransitionCreationEventProvider transitionCreationEventProvider) {
    this.transitionCreationEventProvider = transitionCreationEventProvider;
  }

  public void publishCreationEvent(GenerateAnsibleDataQuery generateAnsibleQuery, String message, State state) {
    // Queries without a transition publish nothing. When a transition is present, the source
    // server must be non-null, because its id is read without a check.
    if (generateAnsibleQuery.getTransition() != null) {
      transitionCreationEventProvider.publishTransitionCreationEvent(generateAnsibleQuery.getTransition().getId(), generateAnsibleQuery.getSourceServer().getId(), generateAnsibleQuery.getSourceClusterId(), message, state);
    }
  }
}
