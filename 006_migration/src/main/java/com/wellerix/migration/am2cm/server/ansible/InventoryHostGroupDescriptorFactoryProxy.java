/*
 * Forwards host-group descriptor creation to the InventoryHostGroupDescriptorFactory supplied by
 * the PluginServiceProxy superclass, which is built from the interface class, the context and the
 * plugin selector. InventoryGenerator calls create once for each inventory definition entry.
 */
package com.wellerix.migration.am2cm.server.ansible;

import com.wellerix.migration.am2cm.server.plugins.PluginServiceProxy;
import com.wellerix.migration.am2cm.server.plugins.PluginServiceSelector;
import com.wellerix.migration.cma.commons.ansible.inventories.InventoryHostGroupDescriptor;
import com.wellerix.migration.cma.commons.ansible.inventories.InventoryHostGroupDescriptorFactory;
import com.wellerix.migration.cma.commons.context.Context;
import com.wellerix.migration.cma.commons.domain.sources.SourceCluster;
import com.wellerix.migration.cma.commons.domain.targets.TargetCluster;

import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Component;

/**
 * Primary, so injection points asking for the factory interface, such as InventoryGenerator's
 * constructor, get this proxy rather than another implementing bean.
 */
@Primary
@Component
public class InventoryHostGroupDescriptorFactoryProxy extends PluginServiceProxy<InventoryHostGroupDescriptorFactory> implements InventoryHostGroupDescriptorFactory {
    public InventoryHostGroupDescriptorFactoryProxy(Context context, PluginServiceSelector pluginServiceSelector) {
        super(InventoryHostGroupDescriptorFactory.class, context, pluginServiceSelector);
    }

    @Override
    public InventoryHostGroupDescriptor create(String key, String service, String component, SourceCluster sourceCluster, TargetCluster targetCluster) {
        return getPluginService().create(key, service, component, sourceCluster, targetCluster);
    }
}
