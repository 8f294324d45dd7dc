/*
 * Inventory group "hdfs_active_namenode" under service "HDFS". It holds the one host that
 * AmbariClient reports as the active NameNode of the source cluster.
 */
package com.wellerix.migration.cma.plugins.am2cm.inventories.descriptors;

import com.wellerix.migration.cma.commons.domain.sources.SourceCluster;
import com.wellerix.migration.cma.plugins.am2cm.inventories.Am2CmInventoryHostGroupDescriptorBase;
import com.wellerix.migration.cma.plugins.am2cm.sources.AmbariServices;
import com.wellerix.migration.cma.plugins.am2cm.sources.client.AmbariClient;

import java.util.Collection;
import java.util.Collections;
import java.util.function.Supplier;

public class HdfsActiveNameNodeHostGroupDescriptor extends Am2CmInventoryHostGroupDescriptorBase {

    public HdfsActiveNameNodeHostGroupDescriptor(AmbariClient ambariClient, SourceCluster sourceCluster) {
        super(ambariClient, sourceCluster);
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
        // Ambari is queried on each get. singletonList always yields exactly one entry, even a
        // null host, and the result cannot be modified.
        return () -> Collections.singletonList(ambariClient.getActiveNameNodeHost(sourceServer, sourceClusterId));
    }

}
