/*
 * Builds inventory host-group descriptors whose hosts are taken from the target cluster. create
 * captures its arguments in an anonymous descriptor that reads them only when asked. getService
 * hides the service for the two target groups. getHostSupplier picks a supplier from the service
 * and component pair: worker hosts, the target server host alone, or no supplier at all. Host
 * lists are computed each time a supplier is invoked, so they reflect the target cluster's state
 * at that moment.
 */
package com.wellerix.migration.cma.plugins.pvc.inventories;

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
public class PvcInventoryHostGroupDescriptorFactory
        extends BasePluginService
        implements InventoryHostGroupDescriptorFactory, PluginService
{

    /**
     * Reserved names compared by the descriptor: TARGET_CLUSTER and TARGET_SERVER are matched
     * against the service argument, the other three against the component argument.
     */
    public static final String TARGET_CLUSTER = "TARGET_CLUSTER";
    public static final String TARGET_SERVER = "TARGET_SERVER";
    public static final String WORKER_NODES = "WORKER_NODES";
    public static final String MASTER_NODES = "MASTER_NODES";
    public static final String HOST = "HOST";

    public PvcInventoryHostGroupDescriptorFactory(PluginDetailsProvider pluginDetailsProvider) {
        super(pluginDetailsProvider);
    }

    @Override
    public InventoryHostGroupDescriptor create(String key,
                                               String service,
                                               String component,
                                               SourceCluster sourceCluster,
                                               TargetCluster targetCluster) {
        return new InventoryHostGroupDescriptor() {
            @Override
            public String getService() {
                // service must be non-null here, because a switch on a null String throws
                // NullPointerException; getHostSupplier compares with null-safe StringUtils.equals
                // instead.
                switch (service) {
                    // target host groups are not bound to a cluster service
                    case TARGET_SERVER:
                    case TARGET_CLUSTER:
                        return null;
                }
                return service;
            }

            @Override
            public String getKey() {
                return key;
            }

            @Override
            public Supplier<Collection<String>> getHostSupplier() {
                // Stays null for any pair not matched below, for example TARGET_CLUSTER with HOST,
                // or any service other than the two target names.
                Supplier<Collection<String>> supplier = null;
                if (StringUtils.equals(service, TARGET_CLUSTER)) {
                    if (StringUtils.equals(component, WORKER_NODES)) {
                        // Worker nodes are all target hosts except the one matching the target
                        // server host, compared ignoring case; hosts a, b and MASTER with server
                        // host master yield [a, b].
                        supplier = () -> targetCluster.getHosts()
                                .stream().map(TargetClusterHost::getHostName)
                                .filter(host -> !StringUtils.equalsIgnoreCase(
                                        host,
                                        targetCluster.getTargetServer().getHost())
                                )
                                .collect(Collectors.toList());
                    } else if (StringUtils.equals(component, MASTER_NODES)) {
                        // The master group is only the target server host, as a one-element
                        // immutable list.
                        supplier = () -> Collections.singletonList(
                                targetCluster.getTargetServer().getHost()
                        );
                    }
                } else if (StringUtils.equals(component, HOST) &&
                        StringUtils.equals(service, TARGET_SERVER)) {
                    // Gives the same single host as MASTER_NODES, but only when both component
                    // HOST and service TARGET_SERVER match.
                    supplier = () -> Collections.singletonList(
                            targetCluster.getTargetServer().getHost()
                    );
                }
                return supplier;
            }
        };
    }
}
