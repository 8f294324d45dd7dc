/*
 * Supplies built-in inventory host-group descriptors for a target type, though the stored type
 * does not affect the result.
 */
package com.wellerix.migration.cma.commons.targets;

import com.wellerix.migration.cma.commons.ansible.GeneratorData;
import com.wellerix.migration.cma.commons.ansible.inventories.InventoryHostGroupDescriptor;
import com.wellerix.migration.cma.commons.ansible.inventories.InventoryService;

import java.util.Collections;
import java.util.List;

import lombok.Getter;

/**
 * Target inventory service for discovering target host groups
 */
public class TargetInventoryService implements InventoryService {

  @Getter
  private final TargetTypeId targetTypeId;
  private final InventoryService inventoryService;

  public TargetInventoryService(final TargetTypeId targetTypeId) {
    this.targetTypeId = targetTypeId;
    this.inventoryService = getDefaultInventoryService();
  }

  /**
   * Lambda implementation that ignores the generator data and returns Collections.emptyList, so
   * every call yields an immutable empty list for any target type.
   */
  private static InventoryService getDefaultInventoryService() {
    return generatorData -> Collections.emptyList();
  }

  @Override
  public List<InventoryHostGroupDescriptor> getBuiltInHostGroupDescriptor(final GeneratorData generatorData) {
    return this.inventoryService.getBuiltInHostGroupDescriptor(generatorData);
  }
}
