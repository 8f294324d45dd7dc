/*
 * Provides an inventory service whose built-in host-group list is always empty, by delegating to a
 * lambda created once per instance.
 */
package com.wellerix.migration.cma.master.commons.ansible;

import com.wellerix.migration.cma.master.commons.ansible.inventories.InventoryHostGroupDescriptor;
import com.wellerix.migration.cma.master.commons.ansible.inventories.InventoryService;

import java.util.Collections;
import java.util.List;

public class DefaultInventoryService implements InventoryService {

  private final InventoryService inventoryService = getDefaultInventoryService();

  private static InventoryService getDefaultInventoryService() {
    // Collections.emptyList returns a shared immutable list, so callers cannot add descriptors to
    // the result.
    return generatorData -> Collections.emptyList();
  }

  @Override
  public List<InventoryHostGroupDescriptor> getBuiltInHostGroupDescriptor(GeneratorData generatorData) {
    return inventoryService.getBuiltInHostGroupDescriptor(generatorData);
  }
}
