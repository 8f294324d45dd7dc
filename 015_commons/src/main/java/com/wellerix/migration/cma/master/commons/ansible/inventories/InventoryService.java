/*
 * Supplies the built-in host-group descriptors for a given set of generator data.
 */
package com.wellerix.migration.cma.master.commons.ansible.inventories;

import com.wellerix.migration.cma.master.commons.ansible.GeneratorData;

import java.util.List;

public interface InventoryService {

    List<InventoryHostGroupDescriptor> getBuiltInHostGroupDescriptor(GeneratorData generatorData);
}
