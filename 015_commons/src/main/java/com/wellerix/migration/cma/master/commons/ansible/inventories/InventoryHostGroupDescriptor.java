/*
 * Describes one inventory host group: its key, optional service, lazily fetched hosts and side,
 * defaulting to SOURCE.
 */
package com.wellerix.migration.cma.master.commons.ansible.inventories;

import java.util.Collection;
import java.util.function.Supplier;

public interface InventoryHostGroupDescriptor {
    String getService();

    String getKey();

    Supplier<Collection<String>> getHostSupplier();

    default HostType getHostGroupType() {
        return HostType.SOURCE;
    }
}
