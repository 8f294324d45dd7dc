/*
 * Describes the hdfs_all_hosts inventory group under the HDFS service. Its supplier returns every
 * HDFS host of the source cluster as reported by the Ambari client.
 */
package com.wellerix.migration.cma.plugins.am2cm.inventories.descriptors;

import com.wellerix.migration.cma.commons.clients.ambari.AmbariServices;
import com.wellerix.migration.cma.commons.domain.sources.SourceCluster;
import com.wellerix.migration.cma.plugins.am2cm.inventories.Am2CmInventoryHostGroupDescriptorBase;
import com.wellerix.migration.cma.plugins.am2cm.sources.Am2CmAmbariClient;

import java.util.Collection;
import java.util.function.Supplier;

/**
 * A helper class that will be used to generate the inventory.
 */
public class HdfsAllHostGroupDescriptor extends Am2CmInventoryHostGroupDescriptorBase {

  public HdfsAllHostGroupDescriptor(Am2CmAmbariClient am2CmAmbariClient, SourceCluster sourceCluster) {
    super(am2CmAmbariClient, sourceCluster);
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
    // Unlike the single-host descriptors, the client's collection is returned as is, without
    // wrapping, so its size and mutability are whatever the client provides.
    return () -> am2CmAmbariClient.getAllHdfsHosts(sourceServer, sourceClusterId);
  }
}
