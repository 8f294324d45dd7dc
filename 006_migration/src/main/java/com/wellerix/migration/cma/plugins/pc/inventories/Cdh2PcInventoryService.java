/*
 * Satisfies the inventory service contract for the plugin without contributing any host groups of
 * its own. The plugin details provider is handed to the base class.
 */
package com.wellerix.migration.cma.plugins.pc.inventories;

import com.wellerix.migration.cma.commons.ansible.GeneratorData;
import com.wellerix.migration.cma.commons.ansible.inventories.InventoryHostGroupDescriptor;
import com.wellerix.migration.cma.commons.ansible.inventories.InventoryService;
import com.wellerix.migration.cma.commons.plugins.BasePluginService;
import com.wellerix.migration.cma.commons.plugins.PluginDetailsProvider;
import com.wellerix.migration.cma.commons.plugins.PluginService;

import java.util.Collections;
import java.util.List;

import org.springframework.stereotype.Service;

/**
 * Cdh2Pc specific inventory service implementation. It provides no built-in
 * host group descriptors, so this service returns an empty List.
 */
@Service
public class Cdh2PcInventoryService extends BasePluginService implements InventoryService, PluginService {

  public Cdh2PcInventoryService(final PluginDetailsProvider pluginDetailsProvider) {
    super(pluginDetailsProvider);
  }

  @Override
  public List<InventoryHostGroupDescriptor> getBuiltInHostGroupDescriptor(final GeneratorData generatorData) {
    // generatorData is ignored. The returned list is immutable, so a caller that tries to add to
    // it gets UnsupportedOperationException.
    return Collections.emptyList();
  }
}
