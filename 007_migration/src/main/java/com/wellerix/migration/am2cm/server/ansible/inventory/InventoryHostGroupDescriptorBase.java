/*
 * Shared base for descriptors that query Ambari. It keeps the client and reads the cluster's
 * server and id once at construction, so subclass suppliers can pass them to the client later.
 */
package com.wellerix.migration.am2cm.server.ansible.inventory;

import com.wellerix.migration.am2cm.server.ambari.client.AmbariClient;
import com.wellerix.migration.am2cm.server.ambari.clusters.domain.AmbariCluster;
import com.wellerix.migration.am2cm.server.ambari.servers.AmbariServer;

public abstract class InventoryHostGroupDescriptorBase implements InventoryHostGroupDescriptor {
    protected final AmbariClient ambariClient;
    protected final AmbariServer ambariServer;
    protected final String ambariClusterId;

    protected InventoryHostGroupDescriptorBase(AmbariClient ambariClient, AmbariCluster ambariCluster) {
        this.ambariClient = ambariClient;
        // Read eagerly here; a null cluster throws NullPointerException at construction rather
        // than when the supplier runs.
        this.ambariServer = ambariCluster.getAmbariServer();
        this.ambariClusterId = ambariCluster.getClusterId();
    }
}
