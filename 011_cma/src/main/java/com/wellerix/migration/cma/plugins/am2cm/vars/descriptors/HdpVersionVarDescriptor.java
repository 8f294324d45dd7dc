/*
 * Supplies the repository version the Ambari client reports for the source cluster, looked up by
 * the cluster's server and id, as a built-in variable that names no service.
 */
package com.wellerix.migration.cma.plugins.am2cm.vars.descriptors;

import com.wellerix.migration.cma.commons.ansible.vars.BuiltInVarDescriptor;
import com.wellerix.migration.cma.plugins.am2cm.vars.Am2CmBuiltInVar;
import com.wellerix.migration.cma.commons.domain.sources.SourceCluster;
import com.wellerix.migration.cma.plugins.am2cm.sources.Am2CmAmbariClient;

import java.util.function.Supplier;

/**
 * The repository version (for example 3.1.5.0-152) of the stack the HDP cluster currently runs.
 */
public class HdpVersionVarDescriptor extends BuiltInVarDescriptor {
    private final Am2CmAmbariClient am2CmAmbariClient;
    private final SourceCluster sourceCluster;

    public HdpVersionVarDescriptor(Am2CmAmbariClient am2CmAmbariClient, SourceCluster sourceCluster) {
        super(Am2CmBuiltInVar.HDP_VERSION.name());
        this.am2CmAmbariClient = am2CmAmbariClient;
        this.sourceCluster = sourceCluster;
    }

    @Override
    public String getServiceName() {
        return null;
    }

    @Override
    public Supplier<?> getValue() {
        // The client's answer is passed on unchanged and unparsed. Each supplier call queries
        // Ambari again, so nothing is cached between reads.
        return () -> am2CmAmbariClient.getRepositoryVersion(sourceCluster.getSourceServer(), sourceCluster.getClusterId());
    }
}
