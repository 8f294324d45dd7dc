/*
 * Supplies no built-in inventory host groups for this plugin: getBuiltInHostGroupDescriptor
 * ignores the GeneratorData it receives and always returns an empty list, so this service
 * contributes no groups of its own to the inventory.
 */
package com.wellerix.migration.cma.master.core.ansible.inventories.pc;

import com.wellerix.migration.cma.master.commons.ansible.GeneratorData;
import com.wellerix.migration.cma.master.commons.ansible.inventories.InventoryHostGroupDescriptor;
import com.wellerix.migration.cma.master.commons.ansible.inventories.InventoryService;
import com.wellerix.migration.cma.master.commons.plugins.BasePluginService;
import com.wellerix.migration.cma.master.commons.plugins.PcPluginService;
import com.wellerix.migration.cma.master.commons.plugins.PluginDetailsProvider;
import com.wellerix.migration.cma.master.commons.plugins.PluginService;

import java.util.Collections;
import java.util.List;

import org.springframework.stereotype.Service;

@PcPluginService
@Service
public class Cdh2PcInventoryService extends BasePluginService implements InventoryService, PluginService {

  public Cdh2PcInventoryService(PluginDetailsProvider pluginDetailsProvider) {
    super(pluginDetailsProvider);
  }

  @Override
  public List<InventoryHostGroupDescriptor> getBuiltInHostGroupDescriptor(GeneratorData generatorData) {
    // Collections.emptyList is immutable, so a caller that tries to add to the result gets
    // UnsupportedOperationException.
    return Collections.emptyList();
  }
}
