/*
 * Shared base for the am2cm inventory host group descriptors: the constructor captures the Ambari
 * client and the source cluster's server and cluster id. Subclasses pass these to the client
 * inside their host suppliers.
 */
package com.wellerix.migration.cma.plugins.am2cm.inventories;

import com.wellerix.migration.cma.commons.ansible.inventories.InventoryHostGroupDescriptor;
import com.wellerix.migration.cma.commons.domain.sources.SourceCluster;
import com.wellerix.migration.cma.commons.domain.sources.SourceServer;
import com.wellerix.migration.cma.plugins.am2cm.sources.Am2CmAmbariClient;

public abstract class Am2CmInventoryHostGroupDescriptorBase implements InventoryHostGroupDescriptor {

  protected final Am2CmAmbariClient am2CmAmbariClient;
  protected final SourceServer sourceServer;
  protected final String sourceClusterId;

  /**
   * sourceCluster must not be null, because both of its accessors are called here.
   */
  protected Am2CmInventoryHostGroupDescriptorBase(Am2CmAmbariClient am2CmAmbariClient,
                                                  SourceCluster sourceCluster) {
    this.am2CmAmbariClient = am2CmAmbariClient;
    this.sourceServer = sourceCluster.getSourceServer();
    this.sourceClusterId = sourceCluster.getClusterId();
  }
}
