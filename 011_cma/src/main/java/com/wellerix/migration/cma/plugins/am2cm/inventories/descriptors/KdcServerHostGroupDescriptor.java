/*
 * Describes the kdc_server inventory group under the KERBEROS service, whose hosts are the source
 * cluster's KDC hosts as reported by the Ambari client.
 */
package com.wellerix.migration.cma.plugins.am2cm.inventories.descriptors;

import com.wellerix.migration.cma.commons.clients.ambari.AmbariServices;
import com.wellerix.migration.cma.commons.domain.sources.SourceCluster;
import com.wellerix.migration.cma.plugins.am2cm.inventories.Am2CmInventoryHostGroupDescriptorBase;
import com.wellerix.migration.cma.plugins.am2cm.sources.Am2CmAmbariClient;

import java.util.Collection;
import java.util.function.Supplier;

public class KdcServerHostGroupDescriptor extends Am2CmInventoryHostGroupDescriptorBase {

  public KdcServerHostGroupDescriptor(Am2CmAmbariClient am2CmAmbariClient, SourceCluster sourceCluster) {
    super(am2CmAmbariClient, sourceCluster);
  }

  @Override
  public String getService() {
    return AmbariServices.KERBEROS.name();
  }

  @Override
  public String getKey() {
    return "kdc_server";
  }

  @Override
  public Supplier<Collection<String>> getHostSupplier() {
    // The collection from the client is passed through unchanged and fetched anew on each supplier
    // invocation, so it may hold zero, one or several hosts.
    return () -> am2CmAmbariClient.getKDCHosts(sourceServer, sourceClusterId);
  }
}
