/*
 * Inventory service whose built-in host group descriptors come from a delegate fixed at
 * construction. That delegate is always the default, which returns an empty list for any generator
 * data. The stored cluster type is therefore exposed through the getter but does not change the
 * result.
 */
package com.wellerix.migration.cma.master.commons.sources;

import com.wellerix.migration.cma.master.commons.ansible.GeneratorData;
import com.wellerix.migration.cma.master.commons.ansible.inventories.InventoryHostGroupDescriptor;
import com.wellerix.migration.cma.master.commons.ansible.inventories.InventoryService;
import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterTypeId;

import java.util.Collections;
import java.util.List;

import lombok.Getter;

public class SourceInventoryService implements InventoryService {

    @Getter
    private final ClusterTypeId clusterTypeId;

    private final InventoryService inventoryService;


    public SourceInventoryService(ClusterTypeId clusterTypeId) {
        this.clusterTypeId = clusterTypeId;
        // Assigned regardless of clusterTypeId; there is no switch here, so a null type is
        // accepted without error.
        inventoryService = getDefaultInventoryService();
    }

    private static InventoryService getDefaultInventoryService() {
        // Collections.emptyList() is immutable, so callers must not add to the returned list.
        return generatorData -> Collections.emptyList();
    }

    /**
     * Retrieve a list of built-in InventoryHostGroupDescriptor
     *
     * @param generatorData the generator data
     * @return a list of built-in InventoryHostGroupDescriptor
     */
    @Override
    public List<InventoryHostGroupDescriptor> getBuiltInHostGroupDescriptor(GeneratorData generatorData) {
        return inventoryService.getBuiltInHostGroupDescriptor(generatorData);
    }
}
