/*
 * Provides an inventory service that has no built-in host group descriptors.
 */
package com.wellerix.migration.cma.commons.ansible;

import com.wellerix.migration.cma.commons.ansible.inventories.InventoryHostGroupDescriptor;
import com.wellerix.migration.cma.commons.ansible.inventories.InventoryService;

import java.util.Collections;
import java.util.List;

public class DefaultInventoryService implements InventoryService {

    /**
     * Created once for each instance and used for every call.
     */
    private final InventoryService inventoryService = getDefaultInventoryService();

    private static InventoryService getDefaultInventoryService() {
        // Returns an empty list whatever generator data is passed, including null.
        return generatorData -> Collections.emptyList();
    }

    @Override
    public List<InventoryHostGroupDescriptor> getBuiltInHostGroupDescriptor(GeneratorData generatorData) {
        return inventoryService.getBuiltInHostGroupDescriptor(generatorData);
    }
}
