/*
 * Describes the hdfs_active_namenode inventory group under the HDFS service. Its supplier asks the
 * Ambari client which host is the active NameNode of the source cluster.
 */
package com.wellerix.migration.cma.plugins.am2cm.inventories.descriptors;

import com.wellerix.migration.cma.commons.clients.ambari.AmbariServices;
import com.wellerix.migration.cma.commons.domain.sources.SourceCluster;
import com.wellerix.migration.cma.plugins.am2cm.inventories.Am2CmInventoryHostGroupDescriptorBase;
import com.wellerix.migration.cma.plugins.am2cm.sources.Am2CmAmbariClient;

import java.util.Collection;
import java.util.Collections;
import java.util.function.Supplier;

/**
 * A helper class that will be used to generate the inventory.
 */
public class HdfsActiveNameNodeHostGroupDescriptor extends Am2CmInventoryHostGroupDescriptorBase {

  public HdfsActiveNameNodeHostGroupDescriptor(Am2CmAmbariClient am2CmAmbariClient, SourceCluster sourceCluster) {
    super(am2CmAmbariClient, sourceCluster);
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
    // The active host is looked up each time the supplier runs, not cached, so the answer reflects
    // the cluster at that moment. The result is a one-element unmodifiable list, with a null host
    // kept as its only element.
    return () -> Collections.singletonList(am2CmAmbariClient.getActiveNameNodeHost(sourceServer, sourceClusterId));
  }
}
