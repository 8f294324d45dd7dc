/*
 * Describes the backup_ranger_kms inventory group under the RANGER_KMS service. Its supplier
 * resolves the Ranger KMS database host of the source cluster through the Ambari client.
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
public class BackupRangerKmsDbHostGroupDescriptor extends Am2CmInventoryHostGroupDescriptorBase {

  public BackupRangerKmsDbHostGroupDescriptor(Am2CmAmbariClient am2CmAmbariClient, SourceCluster sourceCluster) {
    super(am2CmAmbariClient, sourceCluster);
  }

  @Override
  public String getService() {
    return AmbariServices.RANGER_KMS.name();
  }

  @Override
  public String getKey() {
    return "backup_ranger_kms";
  }

  @Override
  public Supplier<Collection<String>> getHostSupplier() {
    // Nothing is fetched at construction; the client call happens per supplier invocation. Its
    // result goes into an unmodifiable one-element list, so a null host still counts as one entry.
    return () -> Collections.singletonList(am2CmAmbariClient.getRangerKmsDbHost(sourceServer, sourceClusterId));
  }
}
