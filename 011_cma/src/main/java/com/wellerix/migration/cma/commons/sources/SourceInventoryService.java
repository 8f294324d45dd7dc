/*
 * Answers inventory requests for a single source type by forwarding them to an inner
 * InventoryService chosen once at construction, while the getter exposes the stored source type.
 */
package com.wellerix.migration.cma.commons.sources;

import com.wellerix.migration.cma.commons.ansible.GeneratorData;
import com.wellerix.migration.cma.commons.ansible.inventories.InventoryHostGroupDescriptor;
import com.wellerix.migration.cma.commons.ansible.inventories.InventoryService;

import java.util.Collections;
import java.util.List;

import lombok.Getter;

public class SourceInventoryService implements InventoryService {

    @Getter
    private final SourceTypeId sourceTypeId;
    private final InventoryService inventoryService;

    public SourceInventoryService(SourceTypeId sourceTypeId) {
        this.sourceTypeId = sourceTypeId;
        // The delegate does not depend on sourceTypeId, so every instance, even one built with
        // null, returns an empty host group list for any GeneratorData.
        this.inventoryService = getDefaultInventoryService();
    }

    private static InventoryService getDefaultInventoryService() {
        return generatorData -> Collections.emptyList();
    }

    @Override
    public List<InventoryHostGroupDescriptor> getBuiltInHostGroupDescriptor(GeneratorData generatorData) {
        return inventoryService.getBuiltInHostGroupDescriptor(generatorData);
    }

}
