/*
 * Describes the backup_oozie_db inventory group, gated on the OOZIE service. Its one host is the
 * Oozie database host, which the Ambari client looks up using the server and cluster id captured
 * by the base class.
 */
package com.wellerix.migration.am2cm.server.ansible.inventory;

import com.wellerix.migration.am2cm.server.ambari.AmbariServices;
import com.wellerix.migration.am2cm.server.ambari.client.AmbariClient;
import com.wellerix.migration.am2cm.server.ambari.clusters.domain.AmbariCluster;

import java.util.Collection;
import java.util.Collections;
import java.util.function.Supplier;

public class BackupOozieDbHostGroupDescriptor extends InventoryHostGroupDescriptorBase {
    public BackupOozieDbHostGroupDescriptor(AmbariClient ambariClient, AmbariCluster ambariCluster) {
        super(ambariClient, ambariCluster);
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
        // The Ambari lookup runs on each supplier call. InventoryHostGroupFactory calls the
        // supplier only when OOZIE is among the cluster services, so a cluster without Oozie is
        // never queried.
        return () -> Collections.singletonList(ambariClient.getOozieDbHost(ambariServer, ambariClusterId));
    }
}
