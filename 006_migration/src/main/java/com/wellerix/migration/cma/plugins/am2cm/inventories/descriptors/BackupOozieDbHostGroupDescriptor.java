/*
 * Inventory group "backup_oozie_db" under service "OOZIE". It holds the single Oozie database host
 * that AmbariClient reports for the source cluster.
 */
package com.wellerix.migration.cma.plugins.am2cm.inventories.descriptors;

import com.wellerix.migration.cma.commons.domain.sources.SourceCluster;
import com.wellerix.migration.cma.plugins.am2cm.inventories.Am2CmInventoryHostGroupDescriptorBase;
import com.wellerix.migration.cma.plugins.am2cm.sources.AmbariServices;
import com.wellerix.migration.cma.plugins.am2cm.sources.client.AmbariClient;

import java.util.Collection;
import java.util.Collections;
import java.util.function.Supplier;

public class BackupOozieDbHostGroupDescriptor extends Am2CmInventoryHostGroupDescriptorBase {

    public BackupOozieDbHostGroupDescriptor(AmbariClient ambariClient, SourceCluster sourceCluster) {
        super(ambariClient, sourceCluster);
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
        // Ambari is queried on each get. singletonList always yields exactly one entry, even a
        // null host, and the result cannot be modified.
        return () -> Collections.singletonList(ambariClient.getOozieDbHost(sourceServer, sourceClusterId));
    }

}
