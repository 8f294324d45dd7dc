/*
 * Contract for recording a transition's creation events, each with target cloud provider,
 * environment, stage and status, and for reading them back by transition id and name.
 */
package com.wellerix.migration.cma.commons.transitions;

import com.wellerix.migration.cma.commons.domain.State;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionCreationEvent;

import java.util.List;

public interface TransitionCreationEventProvider {
	
	public void publishTransitionCreationEvent(Long transitionId, 
			Long targetCloudProviderId, 
			String targetCloudEnv, 
			String stage, 
			State status);
	
	public List<TransitionCreationEvent> getTransitionCreationEvents(Long transitionId, String name);

}
