/*
 * Spring component that creates inventory host group descriptors from plain names. The group name
 * becomes the key and the service name is passed through. Hosts come from the source client
 * service for one service component. No hosts are fetched when create returns. The lookup runs
 * only when a caller calls get on the supplier.
 */
package com.wellerix.migration.cma.plugins.am2cm.inventories;

import com.wellerix.migration.cma.commons.ansible.inventories.InventoryHostGroupDescriptor;
import com.wellerix.migration.cma.commons.ansible.inventories.InventoryHostGroupDescriptorFactory;
import com.wellerix.migration.cma.commons.domain.sources.SourceCluster;
import com.wellerix.migration.cma.commons.domain.targets.TargetCluster;
import com.wellerix.migration.cma.commons.plugins.BasePluginService;
import com.wellerix.migration.cma.commons.plugins.PluginDetailsProvider;
import com.wellerix.migration.cma.commons.plugins.PluginService;
import com.wellerix.migration.cma.commons.sources.SourceClientService;

import java.util.Collection;
import java.util.function.Supplier;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

@Component
public class Am2CmInventoryHostGroupDescriptorFactory extends BasePluginService implements InventoryHostGroupDescriptorFactory, PluginService {
    private final SourceClientService sourceClientService;

    /**
     * The qualifier picks the SourceClientService bean named am2CmSourceClientService when more
     * than one implementation exists.
     */
    public Am2CmInventoryHostGroupDescriptorFactory(
            PluginDetailsProvider pluginDetailsProvider,
            @Qualifier("am2CmSourceClientService") SourceClientService sourceClientService) {
        super(pluginDetailsProvider);
        this.sourceClientService = sourceClientService;
    }

    @Override
    public InventoryHostGroupDescriptor create(
            String group,
            String service,
            String component,
            SourceCluster sourceCluster,
            TargetCluster targetCluster) {
        return new InventoryHostGroupDescriptor() {
            @Override
            public String getService() {
                return service;
            }

            @Override
            public String getKey() {
                return group;
            }

            @Override
            public Supplier<Collection<String>> getHostSupplier() {
                // Each call to get runs a fresh lookup with no caching. The source server and
                // cluster id are read from sourceCluster at that moment, not when the descriptor
                // was created.
                return () -> sourceClientService.getServiceComponentHosts(
                        sourceCluster.getSourceServer(),
                        sourceCluster.getClusterId(),
                        service,
                        component);
            }
        };
    }
}
