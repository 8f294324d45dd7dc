/*
 * Describes the backup_oozie_db inventory group under the OOZIE service. Its supplier asks the
 * Ambari client for the Oozie database host of the source cluster and wraps that one host in a
 * list.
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
public class BackupOozieDbHostGroupDescriptor extends Am2CmInventoryHostGroupDescriptorBase {

  public BackupOozieDbHostGroupDescriptor(Am2CmAmbariClient am2CmAmbariClient, SourceCluster sourceCluster) {
    super(am2CmAmbariClient, sourceCluster);
  }

  @Override
  public String getService() {
    return AmbariServices.OOZIE.name();
  }

  @Override
  public String getKey() {
    return "backup_oozie_db";
  }

  @Override
  public Supplier<Collection<String>> getHostSupplier() {
    // The client runs only when the supplier is invoked. singletonList accepts null, so even a
    // null host gives a one-element, unmodifiable list.
    return () -> Collections.singletonList(am2CmAmbariClient.getOozieDbHost(sourceServer, sourceClusterId));
  }
}
