/*
 * Describes the hdfs_all_hosts inventory group, gated on the HDFS service. The Ambari client
 * supplies every HDFS host of the cluster, using the server and cluster id captured by the base
 * class.
 */
package com.wellerix.migration.am2cm.server.ansible.inventory;

import com.wellerix.migration.am2cm.server.ambari.AmbariServices;
import com.wellerix.migration.am2cm.server.ambari.client.AmbariClient;
import com.wellerix.migration.am2cm.server.ambari.clusters.domain.AmbariCluster;

import java.util.Collection;
import java.util.function.Supplier;

public class HdfsAllHostGroupDescriptor extends InventoryHostGroupDescriptorBase {
    public HdfsAllHostGroupDescriptor(AmbariClient ambariClient, AmbariCluster ambariCluster) {
        super(ambariClient, ambariCluster);
    }

    @Override
    public String getService() {
        return AmbariServices.HDFS.name();
    }

    @Override
    public String getKey() {
        return "hdfs_all_hosts";
    }

    @Override
    public Supplier<Collection<String>> getHostSupplier() {
        // The collection is passed straight through, so its order and any duplicates reach the
        // inventory text unchanged.
        return () -> ambariClient.getAllHdfsHosts(ambariServer, ambariClusterId);
    }
}
