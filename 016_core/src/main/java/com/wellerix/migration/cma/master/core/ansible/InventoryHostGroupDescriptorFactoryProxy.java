/*
 * Primary Spring implementation of InventoryHostGroupDescriptorFactory that passes each create
 * call to a plugin-provided factory. When no plugin or plugin service is found, it builds a
 * fallback instead. The fallback is a source-specific factory if the context holds a source
 * cluster type id, otherwise the default factory. The lookup is repeated on every call, so the
 * choice follows the current context.
 */
package com.wellerix.migration.cma.master.core.ansible;

import com.wellerix.migration.cma.master.commons.ansible.DefaultInventoryHostGroupDescriptorFactory;
import com.wellerix.migration.cma.master.commons.ansible.inventories.HostType;
import com.wellerix.migration.cma.master.commons.ansible.inventories.InventoryHostGroupDescriptor;
import com.wellerix.migration.cma.master.commons.ansible.inventories.InventoryHostGroupDescriptorFactory;
import com.wellerix.migration.cma.master.commons.context.Context;
import com.wellerix.migration.cma.master.commons.context.ContextHelper;
import com.wellerix.migration.cma.master.commons.domain.clusters.Cluster;
import com.wellerix.migration.cma.master.commons.plugins.PluginIdNotFoundException;
import com.wellerix.migration.cma.master.commons.plugins.PluginServiceNotFoundException;
import com.wellerix.migration.cma.master.commons.sources.SourceInventoryHostGroupDescriptorFactory;
import com.wellerix.migration.cma.master.core.plugins.PluginServiceProxy;
import com.wellerix.migration.cma.master.core.plugins.PluginServiceSelector;

import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Component;

/**
 * Marked primary so this proxy is picked wherever a single InventoryHostGroupDescriptorFactory is
 * injected and other candidates also exist.
 */
@Primary
@Component
public class InventoryHostGroupDescriptorFactoryProxy extends PluginServiceProxy<InventoryHostGroupDescriptorFactory> implements InventoryHostGroupDescriptorFactory {

    public InventoryHostGroupDescriptorFactoryProxy(Context context, PluginServiceSelector pluginServiceSelector) {
        super(InventoryHostGroupDescriptorFactory.class, context, pluginServiceSelector, null);
    }

    @Override
    public InventoryHostGroupDescriptor create(String key, HostType hostGroupType, String service, String component, Cluster sourceCluster, Cluster targetCluster) {
        return getInventoryHostGroupDescriptorFactory().create(key, hostGroupType, service, component, sourceCluster, targetCluster);
    }

    /**
     * Only the two not-found exceptions lead to a fallback; any other exception from
     * getPluginService reaches the caller. Each fallback factory is created fresh rather than
     * cached.
     */
    private InventoryHostGroupDescriptorFactory getInventoryHostGroupDescriptorFactory() {
        try {
            return getPluginService();
        } catch (PluginIdNotFoundException | PluginServiceNotFoundException e) {
            if (context.getSourceContext().getClusterTypeId() != null) {
                return new SourceInventoryHostGroupDescriptorFactory(ContextHelper.getSourceClusterTypeId(context));
            } else {
                return new DefaultInventoryHostGroupDescriptorFactory();
            }
        }
    }
}
