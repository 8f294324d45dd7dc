/*
 * Spring component that builds an InventoryDefinitionService for a given AnsibleType. Each service
 * pairs the shared home directory with the path and classpath configured for source, target or
 * transition.
 */
package com.wellerix.migration.cma.core.ansible.inventory;

import com.wellerix.migration.cma.commons.ApplicationProperties;
import com.wellerix.migration.cma.core.ansible.AnsibleType;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class InventoryDefinitionServiceFactory {

    private final ApplicationProperties.SourceProperties sourceProperties;
    private final ApplicationProperties.TargetProperties targetProperties;
    private final ApplicationProperties.TransitionProperties transitionProperties;

    /**
     * Spring injects this field after the constructor runs, so create must be called only once
     * Spring has finished setting up this bean.
     */
    @Value("${am2cm.home}")
    private String cmaHome;

    public InventoryDefinitionServiceFactory(ApplicationProperties applicationProperties) {
        this.sourceProperties = applicationProperties.getSource();
        this.targetProperties = applicationProperties.getTarget();
        this.transitionProperties = applicationProperties.getTransition();
    }

    public InventoryDefinitionService create(AnsibleType ansibleType) {
        InventoryDefinitionService service;
        switch (ansibleType) {
            case SOURCE -> service = new InventoryDefinitionService(cmaHome, sourceProperties.getPath(), sourceProperties.getClasspath());
            case TARGET -> service = new InventoryDefinitionService(cmaHome, targetProperties.getPath(), targetProperties.getClasspath());
            case TRANSITION -> service = new InventoryDefinitionService(cmaHome, transitionProperties.getPath(), transitionProperties.getClasspath());
            // Reached only for an AnsibleType constant other than the three handled cases.
            default -> throw new IncompatibleClassChangeError();
        }

        return service;
    }
}
