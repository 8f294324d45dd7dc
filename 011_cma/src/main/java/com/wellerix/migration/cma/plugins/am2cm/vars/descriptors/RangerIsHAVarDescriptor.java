/*
 * Decides Ranger high availability, as a variable tied to the Ranger service, by counting the
 * Ranger Admin hosts Ambari reports for the source cluster.
 */
package com.wellerix.migration.cma.plugins.am2cm.vars.descriptors;

import com.wellerix.migration.cma.commons.ansible.vars.BuiltInVarDescriptor;
import com.wellerix.migration.cma.plugins.am2cm.vars.Am2CmBuiltInVar;
import com.wellerix.migration.cma.commons.domain.sources.SourceCluster;
import com.wellerix.migration.cma.plugins.am2cm.sources.Am2CmAmbariClient;

import com.wellerix.migration.cma.commons.clients.ambari.AmbariClient;

import java.util.function.Supplier;

/**
 * True when the HDP cluster runs more than one Ranger Admin.
 */
public class RangerIsHAVarDescriptor extends BuiltInVarDescriptor {
    private final Am2CmAmbariClient am2CmAmbariClient;
    private final SourceCluster sourceCluster;

    public RangerIsHAVarDescriptor(Am2CmAmbariClient am2CmAmbariClient, SourceCluster sourceCluster) {
        super(Am2CmBuiltInVar.RANGER_IS_HA.name());
        this.am2CmAmbariClient = am2CmAmbariClient;
        this.sourceCluster = sourceCluster;
    }

    @Override
    public String getServiceName() {
        return AmbariClient.RANGER_SERVICE;
    }

    @Override
    public Supplier<?> getValue() {
        // Only strictly more than one host counts as HA: zero or one host gives false, and two
        // give true. The Ambari query runs on every supplier call rather than once at
        // construction.
        return () -> am2CmAmbariClient.getRangerAdminHosts(sourceCluster.getSourceServer(), sourceCluster.getClusterId()).size() > 1;
    }
}
