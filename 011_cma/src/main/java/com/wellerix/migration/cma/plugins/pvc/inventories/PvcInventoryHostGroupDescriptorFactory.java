/*
 * Describes inventory host groups for the PVC plugin by wrapping the arguments of create in an
 * anonymous descriptor that reads them back on demand. Host lists exist only for TARGET groups,
 * and they are built from targetCluster each time the returned supplier is called, not when the
 * descriptor is created. Master-node and server groups resolve to the target server's host, and
 * worker-node groups resolve to every other cluster host.
 */
package com.wellerix.migration.cma.plugins.pvc.inventories;

import com.wellerix.migration.cma.commons.ansible.inventories.HostType;
import com.wellerix.migration.cma.commons.ansible.inventories.InventoryHostGroupDescriptor;
import com.wellerix.migration.cma.commons.ansible.inventories.InventoryHostGroupDescriptorFactory;
import com.wellerix.migration.cma.commons.domain.sources.SourceCluster;
import com.wellerix.migration.cma.commons.domain.targets.TargetCluster;
import com.wellerix.migration.cma.commons.domain.targets.TargetClusterHost;
import com.wellerix.migration.cma.commons.plugins.BasePluginService;
import com.wellerix.migration.cma.commons.plugins.PluginDetailsProvider;
import com.wellerix.migration.cma.commons.plugins.PluginService;

import java.util.Collection;
import java.util.Collections;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

@Component
public class PvcInventoryHostGroupDescriptorFactory extends BasePluginService implements InventoryHostGroupDescriptorFactory, PluginService {

    /**
     * Service names CLUSTER and SERVER and component names MASTER_NODES, WORKER_NODES and HOST are
     * the values create matches. Both the switch and StringUtils.equals compare them
     * case-sensitively.
     */
    public static final String CLUSTER = "CLUSTER";
    public static final String SERVER = "SERVER";
    public static final String WORKER_NODES = "WORKER_NODES";
    public static final String MASTER_NODES = "MASTER_NODES";
    public static final String HOST = "HOST";

    public PvcInventoryHostGroupDescriptorFactory(PluginDetailsProvider pluginDetailsProvider) {
        super(pluginDetailsProvider);
    }

    @Override
    public InventoryHostGroupDescriptor create(String key, HostType hostGroupType, String service, String component,
                                               SourceCluster sourceCluster, TargetCluster targetCluster) {
        return new InventoryHostGroupDescriptor() {

            @Override
            public String getService() {
                // SERVER and CLUSTER groups are not tied to a service
                switch (service) {
                    case SERVER:
                    case CLUSTER:
                        return null;
                }
                return service;
            }

            @Override
            public String getKey() {
                return key;
            }

            @Override
            public HostType getHostGroupType() {
                return hostGroupType;
            }

            @Override
            public Supplier<Collection<String>> getHostSupplier() {
                // Stays null for every combination not matched below, for example any non-TARGET
                // group or a CLUSTER group whose component is neither MASTER_NODES nor
                // WORKER_NODES.
                Supplier<Collection<String>> supplier = null;
                if (hostGroupType == HostType.TARGET) {
                    if (StringUtils.equals(service, CLUSTER)) {
                        if (StringUtils.equals(component, MASTER_NODES)) {
                            // The master group holds exactly one entry, the target server's host.
                            supplier = () -> Collections.singletonList(targetCluster.getTargetServer().getHost());
                        } else if (StringUtils.equals(component, WORKER_NODES)) {
                            // Keeps each cluster host name except the target server's host,
                            // ignoring case. For example, hosts [a, B, c] with server host "b"
                            // give [a, c].
                            supplier = () -> targetCluster.getHosts()
                                    .stream()
                                    .map(TargetClusterHost::getHostName)
                                    .filter(host -> !StringUtils.equalsIgnoreCase(host,
                                            targetCluster.getTargetServer().getHost()))
                                    .collect(Collectors.toList());
                        }
                    } else if (StringUtils.equals(service, SERVER) && StringUtils.equals(component, HOST)) {
                        // A SERVER group with the HOST component is likewise just the target
                        // server's host.
                        supplier = () -> Collections.singletonList(targetCluster.getTargetServer().getHost());
                    }
                }
                return supplier;
            }
        };
    }
}
