/*
 * Builds a host-group descriptor from a key, side, version, service and a pair of clusters.
 */
package com.wellerix.migration.cma.master.commons.ansible.inventories;

import com.wellerix.migration.cma.master.commons.domain.clusters.Cluster;

public interface InventoryHostGroupDescriptorFactory {
    InventoryHostGroupDescriptor create(String key, HostType hostType, String version, String service,
        Cluster cluster, Cluster otherCluster);
}
