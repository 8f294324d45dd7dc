/*
 * Forwards built-in host group lookup to the InventoryService supplied by the PluginServiceProxy
 * superclass for the current context and selector.
 */
package com.wellerix.migration.am2cm.server.ansible;

import com.wellerix.migration.am2cm.server.plugins.PluginServiceProxy;
import com.wellerix.migration.am2cm.server.plugins.PluginServiceSelector;
import com.wellerix.migration.cma.commons.ansible.GeneratorData;
import com.wellerix.migration.cma.commons.ansible.inventories.InventoryHostGroupDescriptor;
import com.wellerix.migration.cma.commons.ansible.inventories.InventoryService;
import com.wellerix.migration.cma.commons.context.Context;

import java.util.List;

import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Component;

/**
 * Primary, so code injecting InventoryService, such as InventoryGenerator, receives this proxy
 * instead of another implementing bean.
 */
@Primary
@Component
public class InventoryServiceProxy extends PluginServiceProxy<InventoryService> implements InventoryService {
    public InventoryServiceProxy(Context context, PluginServiceSelector pluginServiceSelector) {
        super(InventoryService.class, context, pluginServiceSelector);
    }

    @Override
    public List<InventoryHostGroupDescriptor> getBuiltInHostGroupDescriptor(GeneratorData generatorData) {
        return getPluginService().getBuiltInHostGroupDescriptor(generatorData);
    }
}
