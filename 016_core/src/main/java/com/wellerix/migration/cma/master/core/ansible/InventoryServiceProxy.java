/*
 * Primary Spring implementation of InventoryService that delegates getBuiltInHostGroupDescriptor
 * to a plugin-provided service chosen for the current context. If the plugin or its service cannot
 * be found, it uses a SourceInventoryService when the context has a source cluster type id, and a
 * DefaultInventoryService otherwise.
 */
package com.wellerix.migration.cma.master.core.ansible;

import com.wellerix.migration.cma.master.commons.ansible.DefaultInventoryService;
import com.wellerix.migration.cma.master.commons.ansible.GeneratorData;
import com.wellerix.migration.cma.master.commons.ansible.inventories.InventoryHostGroupDescriptor;
import com.wellerix.migration.cma.master.commons.ansible.inventories.InventoryService;
import com.wellerix.migration.cma.master.commons.context.Context;
import com.wellerix.migration.cma.master.commons.context.ContextHelper;
import com.wellerix.migration.cma.master.commons.plugins.PluginIdNotFoundException;
import com.wellerix.migration.cma.master.commons.plugins.PluginServiceNotFoundException;
import com.wellerix.migration.cma.master.commons.sources.SourceInventoryService;
import com.wellerix.migration.cma.master.core.plugins.PluginServiceProxy;
import com.wellerix.migration.cma.master.core.plugins.PluginServiceSelector;

import java.util.List;

import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Component;

@Primary
@Component
public class InventoryServiceProxy extends PluginServiceProxy<InventoryService> implements InventoryService {
    public InventoryServiceProxy(Context context, PluginServiceSelector pluginServiceSelector) {
        super(InventoryService.class, context, pluginServiceSelector, null);
    }

    @Override
    public List<InventoryHostGroupDescriptor> getBuiltInHostGroupDescriptor(GeneratorData generatorData) {
        return getInventoryService().getBuiltInHostGroupDescriptor(generatorData);
    }

    /**
     * Resolved again on every call with no caching; only the two not-found exceptions lead to a
     * fallback, and each fallback is a new instance. Any other failure from getPluginService
     * reaches the caller.
     */
    private InventoryService getInventoryService() {
        try {
            return getPluginService();
        } catch (PluginIdNotFoundException | PluginServiceNotFoundException e) {
            if (context.getSourceContext().getClusterTypeId() != null) {
                return new SourceInventoryService(ContextHelper.getSourceClusterTypeId(context));
            } else {
                return new DefaultInventoryService();
            }
        }
    }
}
