/*
 * Assembles the connection string from three Ambari lookups on the source cluster: client port,
 * server hosts and a znode. Which znode lookup runs depends on the name the shared Infra Solr
 * supplier gives at call time.
 */
package com.wellerix.migration.cma.plugins.am2cm.vars.descriptors;

import com.wellerix.migration.cma.commons.ansible.vars.BuiltInVarDescriptor;
import com.wellerix.migration.cma.plugins.am2cm.vars.Am2CmBuiltInVar;
import com.wellerix.migration.cma.commons.domain.sources.SourceCluster;
import com.wellerix.migration.cma.plugins.am2cm.sources.Am2CmAmbariClient;

import com.wellerix.migration.cma.commons.clients.ambari.AmbariServices;

import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

import java.util.function.Supplier;

/**
 * The ZooKeeper connection string of the HDP cluster's Infra Solr: the ZooKeeper servers with their client port, followed by the Solr znode.
 */
public class InfraSolrZKConnectionStringVarDescriptor extends BuiltInVarDescriptor {
    private final Am2CmAmbariClient am2CmAmbariClient;
    private final SourceCluster sourceCluster;
    private final Supplier<String> infraSolrServiceNameSupplier;

    public InfraSolrZKConnectionStringVarDescriptor(Am2CmAmbariClient am2CmAmbariClient, SourceCluster sourceCluster, Supplier<String> infraSolrServiceNameSupplier) {
        super(Am2CmBuiltInVar.INFRA_SOLR_ZK_CONNECTION_STRING.name());
        this.am2CmAmbariClient = am2CmAmbariClient;
        this.sourceCluster = sourceCluster;
        this.infraSolrServiceNameSupplier = infraSolrServiceNameSupplier;
    }

    @Override
    public String getServiceName() {
        return infraSolrServiceNameSupplier.get();
    }

    @Override
    public Supplier<?> getValue() {
        return () -> {
            // The port is read once and applied to every host. A blank or null port leaves the
            // hosts without a ":port" suffix.
            String clientPort = am2CmAmbariClient.getZookeeperClientPort(sourceCluster.getSourceServer(), sourceCluster.getClusterId());
            // Hosts are joined with commas in the order Ambari returns them, so zk1 and zk2 with
            // port 2181 give "zk1:2181,zk2:2181". An empty host list gives an empty string.
            String hosts = am2CmAmbariClient.getZookeeperServerHosts(sourceCluster.getSourceServer(), sourceCluster.getClusterId())
                    .stream()
                    .map(host -> StringUtils.isBlank(clientPort) ? host : host + ":" + clientPort)
                    .collect(Collectors.joining(","));
            // AMBARI_INFRA_SOLR picks the Infra Solr znode lookup. Any other name, including null,
            // picks the other znode lookup.
            String znode = AmbariServices.AMBARI_INFRA_SOLR.name().equals(infraSolrServiceNameSupplier.get())
                    ? am2CmAmbariClient.getAmbariInfraSolrZNode(sourceCluster.getSourceServer(), sourceCluster.getClusterId())
                    : am2CmAmbariClient.getAmbariInfraZNode(sourceCluster.getSourceServer(), sourceCluster.getClusterId());
            // The znode is appended with no separator, so any slash must come from the znode value
            // itself. "zk1:2181" plus "/infra-solr" gives "zk1:2181/infra-solr". A null znode adds
            // nothing.
            return hosts + StringUtils.defaultString(znode);
        };
    }
}
