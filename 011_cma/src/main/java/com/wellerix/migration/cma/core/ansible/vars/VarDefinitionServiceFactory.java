/*
 * Builds a VarDefinitionService for a given ansible type. It pairs the injected home directory
 * with the path and classpath of the matching properties section. The three sections are captured
 * in the constructor, while Spring sets cmaHome after construction, so create should only be
 * called on the initialised bean.
 */
package com.wellerix.migration.cma.core.ansible.vars;

import com.wellerix.migration.cma.commons.ApplicationProperties;
import com.wellerix.migration.cma.core.ansible.AnsibleType;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * The VarDefinitionService factory, based on the ansible type
 */
@Component
public class VarDefinitionServiceFactory {

    private final ApplicationProperties.SourceProperties sourceProperties;
    private final ApplicationProperties.TargetProperties targetProperties;
    private final ApplicationProperties.TransitionProperties transitionProperties;

    /**
     * Feeds the path-variable substitution that each created service applies to its file paths.
     * Field injection means this is still null inside the constructor.
     */
    @Value("${am2cm.home}")
    private String cmaHome;

    /**
     * Constructor of VarDefinitionServiceFactory
     *
     * @param applicationProperties the application properties
     */
    public VarDefinitionServiceFactory(ApplicationProperties applicationProperties) {
        this.sourceProperties = applicationProperties.getSource();
        this.targetProperties = applicationProperties.getTarget();
        this.transitionProperties = applicationProperties.getTransition();
    }

    /**
     * Creates an instance of VarDefinitionService based on the ANSIBLE type
     *
     * @param ansibleType the ansible type
     * @return the VarDefinitionService
     */
    public VarDefinitionService create(AnsibleType ansibleType) {
        VarDefinitionService service;

        // Every call builds a new service and caches nothing. A null ansibleType makes this switch
        // throw NullPointerException.
        switch (ansibleType) {
            case SOURCE:
                service = new VarDefinitionService(cmaHome, sourceProperties.getPath(), sourceProperties.getClasspath());
                break;
            case TARGET:
                service = new VarDefinitionService(cmaHome, targetProperties.getPath(), targetProperties.getClasspath());
                break;
            case TRANSITION:
                service = new VarDefinitionService(cmaHome, transitionProperties.getPath(),
                        transitionProperties.getClasspath());
                break;
            // Reached only by an AnsibleType constant other than the three handled above, and it
            // fails with an Error rather than returning null.
            default:
                throw new IncompatibleClassChangeError();
        }

        return service;
    }

}
