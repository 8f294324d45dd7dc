/*
 * Describes the backup_ranger_kms inventory group, gated on the RANGER_KMS service. Its one host
 * is the Ranger KMS database host, which the Ambari client looks up using the server and cluster
 * id captured by the base class.
 */
package com.wellerix.migration.am2cm.server.ansible.inventory;

import com.wellerix.migration.am2cm.server.ambari.AmbariServices;
import com.wellerix.migration.am2cm.server.ambari.client.AmbariClient;
import com.wellerix.migration.am2cm.server.ambari.clusters.domain.AmbariCluster;

import java.util.Collection;
import java.util.Collections;
import java.util.function.Supplier;

public class BackupRangerKmsDbHostGroupDescriptor extends InventoryHostGroupDescriptorBase {
    public BackupRangerKmsDbHostGroupDescriptor(AmbariClient ambariClient, AmbariCluster ambariCluster) {
        super(ambariClient, ambariCluster);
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
        // The lookup runs on each supplier call, and only when InventoryHostGroupFactory finds
        // RANGER_KMS in the cluster services; otherwise the group is left with an empty value.
        return () -> Collections.singletonList(ambariClient.getRangerKmsDbHost(ambariServer, ambariClusterId));
    }
}
