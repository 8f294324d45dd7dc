/*
 * Acts as the primary InventoryHostGroupDescriptorFactory bean and passes each create call to an
 * implementation chosen at call time. It asks the PluginServiceProxy base for a plugin-provided
 * factory first. If no plugin id or service is found, it builds a fallback from the shared
 * context: a source factory when a source type id is set, otherwise a target factory when a target
 * type id is set, otherwise the default one. Because selection happens on each call, the answer
 * follows the context as it stands at that moment.
 */
package com.wellerix.migration.cma.core.ansible;

import com.wellerix.migration.cma.commons.ansible.DefaultInventoryHostGroupDescriptorFactory;
import com.wellerix.migration.cma.commons.ansible.inventories.HostType;
import com.wellerix.migration.cma.commons.ansible.inventories.InventoryHostGroupDescriptor;
import com.wellerix.migration.cma.commons.ansible.inventories.InventoryHostGroupDescriptorFactory;
import com.wellerix.migration.cma.commons.context.Context;
import com.wellerix.migration.cma.commons.context.ContextHelper;
import com.wellerix.migration.cma.commons.domain.sources.SourceCluster;
import com.wellerix.migration.cma.commons.domain.targets.TargetCluster;
import com.wellerix.migration.cma.commons.plugins.PluginIdNotFoundException;
import com.wellerix.migration.cma.commons.plugins.PluginServiceNotFoundException;
import com.wellerix.migration.cma.commons.sources.SourceInventoryHostGroupDescriptorFactory;
import com.wellerix.migration.cma.commons.targets.TargetInventoryHostGroupDescriptorFactory;
import com.wellerix.migration.cma.core.instances.InstanceServiceSelector;
import com.wellerix.migration.cma.core.plugins.PluginServiceProxy;
import com.wellerix.migration.cma.core.plugins.PluginServiceSelector;

import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Component;

/**
 * Marked primary so that injection of InventoryHostGroupDescriptorFactory, as in
 * InventoryGeneratorFactory, receives this proxy rather than another implementation.
 */
@Component
@Primary
public class InventoryHostGroupDescriptorFactoryProxy
        extends PluginServiceProxy<InventoryHostGroupDescriptorFactory>
        implements InventoryHostGroupDescriptorFactory {

    public InventoryHostGroupDescriptorFactoryProxy(
            Context context,
            PluginServiceSelector pluginServiceSelector,
            InstanceServiceSelector instanceServiceSelector) {

        super(InventoryHostGroupDescriptorFactory.class,
                context,
                pluginServiceSelector,
                instanceServiceSelector);
    }

    /**
     * Forwards all six arguments unchanged; any argument checks belong to the selected factory.
     */
    @Override
    public InventoryHostGroupDescriptor create(String key, HostType hostGroupType,
                                               String service, String component,
                                               SourceCluster sourceCluster,
                                               TargetCluster targetCluster) {
        return getInventoryHostGroupDescriptorFactory()
                .create(key, hostGroupType, service, component, sourceCluster, targetCluster);
    }

    /**
     * A fallback factory is newly built on each call that finds no plugin service; only the two
     * plugin lookup exceptions are caught, others propagate.
     */
    private InventoryHostGroupDescriptorFactory getInventoryHostGroupDescriptorFactory() {
        try {
            return getPluginService();
        } catch (PluginIdNotFoundException | PluginServiceNotFoundException e) {
            // No plugin provides the service: fall back to a built-in implementation
            if (context.getSourceContext().getSourceTypeId() != null) {
                // The source type is checked first, so when both source and target type ids are
                // set, the source factory is used.
                return new SourceInventoryHostGroupDescriptorFactory(ContextHelper.getSourceTypeId(context));
            }
            if (context.getTargetContext().getTargetTypeId() != null) {
                return new TargetInventoryHostGroupDescriptorFactory(ContextHelper.getTargetTypeId(context));
            }
            return new DefaultInventoryHostGroupDescriptorFactory();
        }
    }
}
