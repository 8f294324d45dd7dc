/*
 * Builds inventory host-group descriptors that only ever produce hosts for the target cluster, all
 * taken from the Cluster object without remote calls. getHostSupplier returns a supplier only for
 * TARGET groups with CLUSTER/MASTER_NODES, CLUSTER/WORKER_NODES or SERVER/HOST. In these groups
 * the master group is the server host alone, and the worker group is every stored cluster host
 * except that server host.
 */
package com.wellerix.migration.cma.master.core.ansible.inventories.pvc;

import com.wellerix.migration.cma.master.commons.ansible.inventories.HostType;
import com.wellerix.migration.cma.master.commons.ansible.inventories.InventoryHostGroupDescriptor;
import com.wellerix.migration.cma.master.commons.ansible.inventories.InventoryHostGroupDescriptorFactory;
import com.wellerix.migration.cma.master.commons.domain.clusters.Cluster;
import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterHost;
import com.wellerix.migration.cma.master.commons.plugins.BasePluginService;
import com.wellerix.migration.cma.master.commons.plugins.PluginDetailsProvider;
import com.wellerix.migration.cma.master.commons.plugins.PluginService;
import com.wellerix.migration.cma.master.commons.plugins.PvcPluginService;

import java.util.Collection;
import java.util.Collections;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

@PvcPluginService
@Component
public class PvcInventoryHostGroupDescriptorFactory extends BasePluginService implements InventoryHostGroupDescriptorFactory, PluginService {

    /**
     * These reserved names select a host source from the cluster record instead of naming a real
     * service.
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
    public InventoryHostGroupDescriptor create(String key, HostType hostGroupType, String service, String component, Cluster sourceCluster, Cluster targetCluster) {
        return new InventoryHostGroupDescriptor() {

            @Override
            public String getService() {
                // SERVER and CLUSTER groups carry no service name; service must be non-null, since
                // a String switch on null throws.
                return switch (service) {
                    case SERVER, CLUSTER -> null;
                    default -> service;
                };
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
                // The supplier stays null for SOURCE groups and for any service/component pair not
                // matched below. An example is CLUSTER with component HOST, which this factory
                // does not handle.
                Supplier<Collection<String>> supplier = null;
                if (hostGroupType == HostType.TARGET) {
                    if (StringUtils.equals(service, CLUSTER)) {
                        if (StringUtils.equals(component, MASTER_NODES)) {
                            // The master group is the server host alone, the same list that
                            // SERVER/HOST yields.
                            supplier = () -> Collections.singletonList(targetCluster.getServer().getHost());
                        } else if (StringUtils.equals(component, WORKER_NODES)) {
                            // The server host is removed from the workers with a case-insensitive
                            // comparison, and it is read again for each host when the supplier
                            // runs. For example, hosts ["NODE1", "node2"] with server host "node1"
                            // yield ["node2"].
                            supplier = () -> targetCluster.getHosts().stream()
                                    .map(ClusterHost::getHostName)
                                    .filter(host -> !StringUtils.equalsIgnoreCase(host, targetCluster.getServer().getHost()))
                                    .collect(Collectors.toList());
                        }
                    } else if (StringUtils.equals(service, SERVER)) {
                        if (StringUtils.equals(component, HOST)) {
                            supplier = () -> Collections.singletonList(targetCluster.getServer().getHost());
                        }
                    }
                }
                return supplier;

            }
        };
    }
}
