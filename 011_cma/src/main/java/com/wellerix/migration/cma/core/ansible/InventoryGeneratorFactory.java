/*
 * Creates a configured InventoryGenerator for one Ansible type. Each call gets an
 * InventoryDefinitionService for that type from its factory and pairs it with the shared host
 * group descriptor factory and inventory service. It then sets the plugin configuration directory
 * and, from the source, target or transition properties, the template base path and classpath
 * prefix. The properties sections are read once in the constructor and reused for each generator.
 */
package com.wellerix.migration.cma.core.ansible;

import com.wellerix.migration.cma.commons.ApplicationProperties;
import com.wellerix.migration.cma.commons.ansible.inventories.InventoryHostGroupDescriptorFactory;
import com.wellerix.migration.cma.commons.ansible.inventories.InventoryService;
import com.wellerix.migration.cma.core.ansible.inventory.InventoryDefinitionService;
import com.wellerix.migration.cma.core.ansible.inventory.InventoryDefinitionServiceFactory;

import java.util.Optional;

import org.springframework.stereotype.Component;

@Component
public class InventoryGeneratorFactory {

    private final InventoryDefinitionServiceFactory inventoryDefinitionServiceFactory;
    private final InventoryHostGroupDescriptorFactory inventoryHostGroupDescriptorFactory;
    private final InventoryService inventoryService;
    /**
     * The three properties sections are picked from ApplicationProperties in the constructor;
     * getBasePath and getClassPath select among them by type.
     */
    private final ApplicationProperties.SourceProperties sourceProperties;
    private final ApplicationProperties.TargetProperties targetProperties;
    private final ApplicationProperties.TransitionProperties transitionProperties;

    public InventoryGeneratorFactory(ApplicationProperties applicationProperties,
                                     InventoryDefinitionServiceFactory inventoryDefinitionServiceFactory,
                                     InventoryHostGroupDescriptorFactory inventoryHostGroupDescriptorFactory,
                                     InventoryService inventoryService) {
        this.inventoryDefinitionServiceFactory = inventoryDefinitionServiceFactory;
        this.inventoryHostGroupDescriptorFactory = inventoryHostGroupDescriptorFactory;
        this.inventoryService = inventoryService;
        this.sourceProperties = applicationProperties.getSource();
        this.targetProperties = applicationProperties.getTarget();
        this.transitionProperties = applicationProperties.getTransition();
    }

    /**
     * Without a plugin directory the generator looks up templates by file name under the base path
     * or classpath only.
     */
    public InventoryGenerator create(AnsibleType ansibleType) {
        return create(ansibleType, null);
    }

    public InventoryGenerator create(AnsibleType ansibleType, String pluginConfDir) {
        InventoryDefinitionService inventoryDefinitionService =
                inventoryDefinitionServiceFactory.create(ansibleType);

        InventoryGenerator inventoryGenerator = new InventoryGenerator(inventoryDefinitionService,
                inventoryHostGroupDescriptorFactory, inventoryService);
        // A null directory becomes empty so that Paths.get in the generator receives a non-null
        // first segment.
        inventoryGenerator.setPluginConfDir(Optional.ofNullable(pluginConfDir).orElse(""));
        inventoryGenerator.setBasePath(getBasePath(ansibleType));
        inventoryGenerator.setClassPath(getClassPath(ansibleType));
        return inventoryGenerator;
    }

    /**
     * The switch expression covers each AnsibleType constant and has no default, so a new constant
     * fails to compile here until it is mapped.
     */
    private String getBasePath(AnsibleType ansibleType) {
        String path = switch (ansibleType) {
            case SOURCE -> sourceProperties.getPath();
            case TARGET -> targetProperties.getPath();
            case TRANSITION -> transitionProperties.getPath();
        };
        return path;
    }

    /**
     * Mirrors getBasePath but returns the classpath prefix used when no template file exists under
     * the base path.
     */
    private String getClassPath(AnsibleType ansibleType) {
        String classpath = switch (ansibleType) {
            case SOURCE -> sourceProperties.getClasspath();
            case TARGET -> targetProperties.getClasspath();
            case TRANSITION -> transitionProperties.getClasspath();
        };
        return classpath;
    }
}
