package com.wellerix.migration.cma.commons.ansible.inventories;

import com.wellerix.migration.cma.commons.ansible.GeneratorData;

import java.util.List;

/**
 * Responsible for managing the generation of the built-in ansible inventory manifests
 */
public interface InventoryService {

    /**
     * Specifies a list of built-in inventory host group descriptors
     * @param generatorData the necessary input to resolve all built-in inventory host group descriptors
     * @return a list of built-in inventory host group descriptors
     */
    List<InventoryHostGroupDescriptor> getBuiltInHostGroupDescriptor(GeneratorData generatorData);
}
