/*
 * Builds descriptors for any Ambari service component that has no dedicated class. The key and
 * service are returned exactly as given, and the hosts come from the client's component-host
 * lookup.
 */
package com.wellerix.migration.am2cm.server.ansible.inventory;

import com.wellerix.migration.am2cm.server.ambari.client.AmbariClient;
import com.wellerix.migration.am2cm.server.ambari.clusters.domain.AmbariCluster;

import java.util.Collection;
import java.util.function.Supplier;

public class InventoryHostGroupDescriptorFactory {
    private final AmbariClient ambariClient;

    public InventoryHostGroupDescriptorFactory(AmbariClient ambariClient) {
        this.ambariClient = ambariClient;
    }

    public InventoryHostGroupDescriptor create(AmbariCluster ambariCluster, String key, String service, String component) {
        return new InventoryHostGroupDescriptor() {
            @Override
            public String getService() {
                return service;
            }

            @Override
            public String getKey() {
                return key;
            }

            @Override
            public Supplier<Collection<String>> getHostSupplier() {
                // Unlike the base-class descriptors, this reads the cluster's server and id on
                // each supplier call instead of capturing them up front. A null service makes
                // InventoryHostGroupFactory always fill the group.
                return () -> ambariClient.getServiceComponentHosts(ambariCluster.getAmbariServer(),
                        ambariCluster.getClusterId(), service, component);
            }
        };
    }
}
