/*
 * Describes the hdfs_active_namenode inventory group, gated on the HDFS service. Its one host is
 * the active NameNode, which the Ambari client looks up using the server and cluster id captured
 * by the base class.
 */
package com.wellerix.migration.am2cm.server.ansible.inventory;

import com.wellerix.migration.am2cm.server.ambari.AmbariServices;
import com.wellerix.migration.am2cm.server.ambari.client.AmbariClient;
import com.wellerix.migration.am2cm.server.ambari.clusters.domain.AmbariCluster;

import java.util.Collection;
import java.util.Collections;
import java.util.function.Supplier;

public class HdfsActiveNameNodeHostGroupDescriptor extends InventoryHostGroupDescriptorBase {
    public HdfsActiveNameNodeHostGroupDescriptor(AmbariClient ambariClient, AmbariCluster ambariCluster) {
        super(ambariClient, ambariCluster);
    }

    @Override
    public String getService() {
        return AmbariServices.HDFS.name();
    }

    @Override
    public String getKey() {
        return "hdfs_active_namenode";
    }

    @Override
    public Supplier<Collection<String>> getHostSupplier() {
        // The lookup runs on each supplier call, so the host is whichever NameNode Ambari reports
        // as active at that moment.
        return () -> Collections.singletonList(ambariClient.getActiveNameNodeHost(ambariServer, ambariClusterId));
    }
}
