/*
 * Lists the Infra Solr collections by checking which services the cluster runs. Ranger's
 * collection name is fetched from Ambari, while Atlas's three are fixed. The service name comes
 * from the shared Infra Solr supplier.
 */
package com.wellerix.migration.cma.plugins.am2cm.vars.descriptors;

import com.wellerix.migration.cma.commons.ansible.vars.BuiltInVarDescriptor;
import com.wellerix.migration.cma.plugins.am2cm.vars.Am2CmBuiltInVar;
import com.wellerix.migration.cma.commons.domain.sources.SourceCluster;
import com.wellerix.migration.cma.plugins.am2cm.sources.Am2CmAmbariClient;

import com.wellerix.migration.cma.commons.clients.ambari.AmbariServices;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import java.util.function.Supplier;

/**
 * The Infra Solr collections to move: the Ranger audit collection when Ranger runs, and the Atlas index collections when Atlas runs.
 */
public class InfraSolrCollectionsVarDescriptor extends BuiltInVarDescriptor {
    private final Am2CmAmbariClient am2CmAmbariClient;
    private final SourceCluster sourceCluster;
    private final Supplier<String> infraSolrServiceNameSupplier;
    private final Collection<String> clusterServices;

    /**
     * The collections Atlas keeps its indexes in.
     */
    public static final List<String> ATLAS_COLLECTIONS = List.of("vertex_index", "edge_index", "fulltext_index");

    public InfraSolrCollectionsVarDescriptor(Am2CmAmbariClient am2CmAmbariClient, SourceCluster sourceCluster, Supplier<String> infraSolrServiceNameSupplier, Collection<String> clusterServices) {
        super(Am2CmBuiltInVar.INFRA_SOLR_COLLECTIONS.name());
        this.am2CmAmbariClient = am2CmAmbariClient;
        this.sourceCluster = sourceCluster;
        this.infraSolrServiceNameSupplier = infraSolrServiceNameSupplier;
        this.clusterServices = clusterServices;
    }

    @Override
    public String getServiceName() {
        return infraSolrServiceNameSupplier.get();
    }

    @Override
    public Supplier<?> getValue() {
        return () -> {
            List<String> collections = new ArrayList<>();
            // Services are matched by the exact enum constant name, so the collection must hold
            // entries spelled like RANGER and ATLAS. A differently cased entry is not found.
            if (clusterServices.contains(AmbariServices.RANGER.name())) {
                // Only this branch calls Ambari, so a cluster without Ranger needs no Ambari
                // lookup here.
                collections.add(am2CmAmbariClient.getRangerSolrCollectionName(sourceCluster.getSourceServer(), sourceCluster.getClusterId()));
            }
            if (clusterServices.contains(AmbariServices.ATLAS.name())) {
                collections.addAll(ATLAS_COLLECTIONS);
            }
            // Ranger's collection comes first, then vertex_index, edge_index and fulltext_index.
            // With both services the list has four entries; with neither it is empty. A fresh list
            // is built on each call.
            return collections;
        };
    }
}
