/*
 * Builds a built-in variable from the source cluster's I/O compression codec setting, read through
 * the Ambari client with the cluster's server and id. It is tied to the HDFS service, and the
 * check is deferred into a supplier.
 */
package com.wellerix.migration.cma.plugins.am2cm.vars.descriptors;

import com.wellerix.migration.cma.commons.ansible.vars.BuiltInVarDescriptor;
import com.wellerix.migration.cma.plugins.am2cm.vars.Am2CmBuiltInVar;
import com.wellerix.migration.cma.commons.domain.sources.SourceCluster;
import com.wellerix.migration.cma.plugins.am2cm.sources.Am2CmAmbariClient;

import com.wellerix.migration.cma.commons.clients.ambari.AmbariClient;

import org.apache.commons.lang3.StringUtils;

import java.util.function.Supplier;

/**
 * True when the HDFS compression codecs of the HDP cluster name LZO, whose codec ships in the GPL extras parcel.
 */
public class DistributeGplExtrasParcelVarDescriptor extends BuiltInVarDescriptor {
    private final Am2CmAmbariClient am2CmAmbariClient;
    private final SourceCluster sourceCluster;

    public DistributeGplExtrasParcelVarDescriptor(Am2CmAmbariClient am2CmAmbariClient, SourceCluster sourceCluster) {
        super(Am2CmBuiltInVar.IS_HDP_CONFIGURED_WITH_LZO.name());
        this.am2CmAmbariClient = am2CmAmbariClient;
        this.sourceCluster = sourceCluster;
    }

    @Override
    public String getServiceName() {
        return AmbariClient.HDFS_SERVICE;
    }

    @Override
    public Supplier<?> getValue() {
        // The Ambari call runs on every supplier call, never at construction. The match is a
        // case-insensitive substring, so "LZO" or "com.hadoop.compression.lzo.LzoCodec" both give
        // true, and a null codec string gives false.
        return () -> StringUtils.containsIgnoreCase(
                am2CmAmbariClient.getIoCompressionCodecs(sourceCluster.getSourceServer(), sourceCluster.getClusterId()), "lzo");
    }
}
