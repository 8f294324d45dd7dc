/*
 * Acts as the primary InventoryService bean and answers each request through an implementation
 * chosen at call time. A plugin-provided service from the PluginServiceProxy base is preferred.
 * When no plugin id or service is found, the fallback comes from the shared context: a source
 * service if a source type id is set, else a target service if a target type id is set, else the
 * default service.
 */
package com.wellerix.migration.cma.core.ansible;

import com.wellerix.migration.cma.commons.ansible.DefaultInventoryService;
import com.wellerix.migration.cma.commons.ansible.GeneratorData;
import com.wellerix.migration.cma.commons.ansible.inventories.InventoryHostGroupDescriptor;
import com.wellerix.migration.cma.commons.ansible.inventories.InventoryService;
import com.wellerix.migration.cma.commons.context.Context;
import com.wellerix.migration.cma.commons.context.ContextHelper;
import com.wellerix.migration.cma.commons.plugins.PluginIdNotFoundException;
import com.wellerix.migration.cma.commons.plugins.PluginServiceNotFoundException;
import com.wellerix.migration.cma.commons.sources.SourceInventoryService;
import com.wellerix.migration.cma.commons.targets.TargetInventoryService;
import com.wellerix.migration.cma.core.instances.InstanceServiceSelector;
import com.wellerix.migration.cma.core.plugins.PluginServiceProxy;
import com.wellerix.migration.cma.core.plugins.PluginServiceSelector;

import java.util.List;

import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Component;

/**
 * Marked primary so that InventoryGenerator, built by InventoryGeneratorFactory, receives this
 * proxy as its InventoryService.
 */
@Component
@Primary
public class InventoryServiceProxy
        extends PluginServiceProxy<InventoryService>
        implements InventoryService {

    public InventoryServiceProxy(Context context,
                                 PluginServiceSelector pluginServiceSelector,
                                 InstanceServiceSelector instanceServiceSelector) {
        super(InventoryService.class, context, pluginServiceSelector, instanceServiceSelector);
    }

    /**
     * InventoryGenerator places the returned descriptors ahead of those parsed from the inventory
     * definition.
     */
    @Override
    public List<InventoryHostGroupDescriptor> getBuiltInHostGroupDescriptor(GeneratorData generatorData) {
        return getInventoryService().getBuiltInHostGroupDescriptor(generatorData);
    }

    /**
     * Only the two plugin lookup exceptions trigger the fallback, which is newly built on each
     * such call; a source type id takes precedence over a target type id.
     */
    private InventoryService getInventoryService() {
        try {
            return getPluginService();
        } catch (PluginIdNotFoundException | PluginServiceNotFoundException e) {
            // No plugin provides the service: fall back to a built-in implementation
            if (context.getSourceContext().getSourceTypeId() != null) {
                return new SourceInventoryService(ContextHelper.getSourceTypeId(context));
            }
            if (context.getTargetContext().getTargetTypeId() != null) {
                return new TargetInventoryService(ContextHelper.getTargetTypeId(context));
            }
            return new DefaultInventoryService();
        }
    }
}
