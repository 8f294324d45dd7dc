/*
 * Describes the kdc_server inventory group, gated on the KERBEROS service. The Ambari client
 * supplies the cluster's KDC hosts, using the server and cluster id captured by the base class.
 */
package com.wellerix.migration.am2cm.server.ansible.inventory;

import com.wellerix.migration.am2cm.server.ambari.AmbariServices;
import com.wellerix.migration.am2cm.server.ambari.client.AmbariClient;
import com.wellerix.migration.am2cm.server.ambari.clusters.domain.AmbariCluster;

import java.util.Collection;
import java.util.function.Supplier;

public class KdcServerHostGroupDescriptor extends InventoryHostGroupDescriptorBase {
    public KdcServerHostGroupDescriptor(AmbariClient ambariClient, AmbariCluster ambariCluster) {
        super(ambariClient, ambariCluster);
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
        // The client's collection is used as is, so several KDC hosts each become a separate line
        // in the group's value.
        return () -> ambariClient.getKDCHosts(ambariServer, ambariClusterId);
    }
}
