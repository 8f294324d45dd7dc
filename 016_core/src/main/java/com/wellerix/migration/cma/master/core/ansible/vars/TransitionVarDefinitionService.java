/*
 * Spring-managed VarDefinitionService preset with the transition directory and transition
 * classpath prefix from the application properties.
 */
package com.wellerix.migration.cma.master.core.ansible.vars;

import com.wellerix.migration.cma.master.commons.ApplicationProperties;

import org.springframework.stereotype.Service;

@Deprecated
@Service
public class TransitionVarDefinitionService extends VarDefinitionService {

    private final ApplicationProperties.TransitionProperties transitionProperties;

    public TransitionVarDefinitionService(ApplicationProperties applicationProperties) {
        // Lookups try the transition directory first, then the transition classpath prefix.
        super("", applicationProperties.getTransition().getPath(), applicationProperties.getTransition().getClasspath());
        transitionProperties = applicationProperties.getTransition();
    }

}
