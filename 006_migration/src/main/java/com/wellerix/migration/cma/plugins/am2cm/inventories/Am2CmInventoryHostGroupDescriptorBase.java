/*
 * Shared base for the plugin's inventory host group descriptors that look up hosts through
 * AmbariClient. Subclasses read the stored server and cluster id inside their lazy host suppliers.
 */
package com.wellerix.migration.cma.plugins.am2cm.inventories;

import com.wellerix.migration.cma.commons.ansible.inventories.InventoryHostGroupDescriptor;
import com.wellerix.migration.cma.commons.domain.sources.SourceCluster;
import com.wellerix.migration.cma.commons.domain.sources.SourceServer;
import com.wellerix.migration.cma.plugins.am2cm.sources.client.AmbariClient;

public abstract class Am2CmInventoryHostGroupDescriptorBase implements InventoryHostGroupDescriptor {
    protected final AmbariClient ambariClient;
    protected final SourceServer sourceServer;
    protected final String sourceClusterId;

    /**
     * sourceCluster must be non-null. Its server and cluster id are read once here, so later
     * lookups use these captured values.
     */
    protected Am2CmInventoryHostGroupDescriptorBase(AmbariClient ambariClient, SourceCluster sourceCluster) {
        this.ambariClient = ambariClient;
        this.sourceServer = sourceCluster.getSourceServer();
        this.sourceClusterId = sourceCluster.getClusterId();
    }
}
