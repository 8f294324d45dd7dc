/*
 * Spring component that builds a new, configured InventoryGenerator on each request. For the given
 * AnsibleType it obtains a matching InventoryDefinitionService and passes the shared descriptor
 * factory and inventory service to the constructor. It then sets the plugin configuration
 * directory and the template lookup paths taken from application properties. Command properties
 * serve the source, target and cluster types, and transition properties serve the transition type.
 */
package com.wellerix.migration.cma.master.core.ansible;

import com.wellerix.migration.cma.master.commons.ApplicationProperties;
import com.wellerix.migration.cma.master.commons.ansible.inventories.InventoryHostGroupDescriptorFactory;
import com.wellerix.migration.cma.master.commons.ansible.inventories.InventoryService;
import com.wellerix.migration.cma.master.core.ansible.inventories.definitions.InventoryDefinitionService;
import com.wellerix.migration.cma.master.core.ansible.inventories.definitions.InventoryDefinitionServiceFactory;

import java.util.Optional;

import org.springframework.stereotype.Component;

@Component
public class InventoryGeneratorFactory {
    private final InventoryDefinitionServiceFactory inventoryDefinitionServiceFactory;
    private final InventoryHostGroupDescriptorFactory inventoryHostGroupDescriptorFactory;
    private final InventoryService inventoryService;
    private final ApplicationProperties.CommandsProperties commandsProperties;
    private final ApplicationProperties.TransitionProperties transitionProperties;

    public InventoryGeneratorFactory(
            ApplicationProperties applicationProperties,
            InventoryDefinitionServiceFactory inventoryDefinitionServiceFactory,
            InventoryHostGroupDescriptorFactory inventoryHostGroupDescriptorFactory,
            InventoryService inventoryService) {
        this.inventoryDefinitionServiceFactory = inventoryDefinitionServiceFactory;
        this.inventoryHostGroupDescriptorFactory = inventoryHostGroupDescriptorFactory;
        this.inventoryService = inventoryService;
        this.commandsProperties = applicationProperties.getCommand();
        this.transitionProperties = applicationProperties.getTransition();
    }

    public InventoryGenerator create(AnsibleType ansibleType) {
        // Same as passing a null pluginConfDir, which becomes the empty string, so template paths
        // reduce to the template file name.
        return create(ansibleType, null);
    }

    /**
     * Every call returns a separate generator with its own definition service, so generators for
     * different types never share path settings.
     */
    public InventoryGenerator create(AnsibleType ansibleType, String pluginConfDir) {
        InventoryDefinitionService inventoryDefinitionService = inventoryDefinitionServiceFactory.create(ansibleType);
        InventoryGenerator inventoryGenerator = new InventoryGenerator(inventoryDefinitionService, inventoryHostGroupDescriptorFactory, inventoryService);
        inventoryGenerator.setPluginConfDir(Optional.ofNullable(pluginConfDir).orElse(""));
        inventoryGenerator.setBasePath(getBasePath(ansibleType));
        inventoryGenerator.setClassPath(getClassPath(ansibleType));
        return inventoryGenerator;
    }

    private String getBasePath(AnsibleType ansibleType) {
        // Switch expression with no default: adding an AnsibleType constant fails compilation here
        // and in getClassPath until the new constant is mapped.
        return switch (ansibleType) {
            case SOURCE, TARGET, CLUSTER -> commandsProperties.getPath();
            case TRANSITION -> transitionProperties.getPath();
        };
    }

    private String getClassPath(AnsibleType ansibleType) {
        return switch (ansibleType) {
            case SOURCE, TARGET, CLUSTER -> commandsProperties.getClasspath();
            case TRANSITION -> transitionProperties.getClasspath();
        };
    }
}
