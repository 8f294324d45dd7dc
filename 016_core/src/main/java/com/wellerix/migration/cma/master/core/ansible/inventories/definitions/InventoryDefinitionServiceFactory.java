/*
 * Spring component that builds an InventoryDefinitionService for a given Ansible type. Source,
 * target and cluster share the command path and classpath settings, while transition uses the
 * transition settings. The cma.home property is injected into a field after construction, so
 * create should only be called once the bean is fully initialised.
 */
package com.wellerix.migration.cma.master.core.ansible.inventories.definitions;

import com.wellerix.migration.cma.master.commons.ApplicationProperties;
import com.wellerix.migration.cma.master.core.ansible.AnsibleType;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class InventoryDefinitionServiceFactory {
    private final ApplicationProperties.CommandsProperties commandsProperties;
    private final ApplicationProperties.TransitionProperties transitionProperties;
    @Value("${cma.home}")
    private String cmaHome;

    public InventoryDefinitionServiceFactory(ApplicationProperties applicationProperties) {
        commandsProperties = applicationProperties.getCommand();
        transitionProperties = applicationProperties.getTransition();
    }

    public InventoryDefinitionService create(AnsibleType ansibleType) {
        InventoryDefinitionService service;
        switch (ansibleType) {
            case SOURCE, TARGET, CLUSTER ->
                    service = new InventoryDefinitionService(
                            cmaHome,
                            commandsProperties.getPath(),
                            commandsProperties.getClasspath()
                    );
            case TRANSITION ->
                    service = new InventoryDefinitionService(
                            cmaHome,
                            transitionProperties.getPath(),
                            transitionProperties.getClasspath()
                    );
            // Any AnsibleType constant not listed above ends here and fails with an error instead
            // of returning a service.
            default -> throw new IncompatibleClassChangeError();
        }
        return service;
    }
}
