/*
 * Builds a var-definition lookup from the transition section of the application properties. It
 * hands the parent an empty string as the home directory, and the parent does all reading and
 * filtering.
 */
package com.wellerix.migration.cma.core.ansible.vars;

import com.wellerix.migration.cma.commons.ApplicationProperties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * The service that provides VarDefinitions based on transition definition
 */
@Deprecated
@Service
public class TransitionVarDefinitionService extends VarDefinitionService {

    private static final Logger LOGGER = LoggerFactory.getLogger(TransitionVarDefinitionService.class);

    private final ApplicationProperties.TransitionProperties transitionProperties;

    /**
     * Constructor of TransitionVarDefinitionService
     *
     * @param applicationProperties the application properties
     */
    public TransitionVarDefinitionService(ApplicationProperties applicationProperties) {
        // The parent first tries this path on disk. Only if that file is missing does it use the
        // classpath value as the resource prefix.
        super("", applicationProperties.getTransition().getPath(), applicationProperties.getTransition().getClasspath());
        this.transitionProperties = applicationProperties.getTransition();
    }
}
