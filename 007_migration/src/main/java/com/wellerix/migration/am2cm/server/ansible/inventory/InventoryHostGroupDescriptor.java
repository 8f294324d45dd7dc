/*
 * Contract for one inventory group: a key, an optional service name that gates it, and a lazy
 * supplier of its host names.
 */
package com.wellerix.migration.am2cm.server.ansible.inventory;

import java.util.Collection;
import java.util.function.Supplier;

public interface InventoryHostGroupDescriptor {
    String getService();

    String getKey();

    Supplier<Collection<String>> getHostSupplier();
}
