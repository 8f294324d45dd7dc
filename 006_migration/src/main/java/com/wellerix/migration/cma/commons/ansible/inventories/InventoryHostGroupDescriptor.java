package com.wellerix.migration.cma.commons.ansible.inventories;

import java.util.Collection;
import java.util.function.Supplier;

/**
 * Responsible for generating a single inventory host group (ansible [mygroupname])
 */
public interface InventoryHostGroupDescriptor {
    /**
     * The service name of the inventory host group
     * if it's not null 0 host will be assigned to servers which don't have this service installed
     */
    String getService();

    /**
     * The host group key of the inventory host group
     */
    String getKey();

    /**
     * The host group value generator for this inventory host group
     */
    Supplier<Collection<String>> getHostSupplier();
}
