/*
 * Inventory group "kdc_server" under service "KERBEROS". Its hosts are the KDC hosts that
 * AmbariClient returns for the source cluster.
 */
package com.wellerix.migration.cma.plugins.am2cm.inventories.descriptors;

import com.wellerix.migration.cma.commons.domain.sources.SourceCluster;
import com.wellerix.migration.cma.plugins.am2cm.inventories.Am2CmInventoryHostGroupDescriptorBase;
import com.wellerix.migration.cma.plugins.am2cm.sources.AmbariServices;
import com.wellerix.migration.cma.plugins.am2cm.sources.client.AmbariClient;

import java.util.Collection;
import java.util.function.Supplier;

public class KdcServerHostGroupDescriptor extends Am2CmInventoryHostGroupDescriptorBase {

    public KdcServerHostGroupDescriptor(AmbariClient ambariClient, SourceCluster sourceCluster) {
        super(ambariClient, sourceCluster);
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
        // Ambari is queried on each get, and the collection it returns is passed on as is, with no
        // copy or wrapping.
        return () -> ambariClient.getKDCHosts(sourceServer, sourceClusterId);
    }

}
