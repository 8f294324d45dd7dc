/*
 * Reports the Infra Solr service name from the shared supplier, but only when the cluster's
 * service collection contains that exact name.
 */
package com.wellerix.migration.cma.plugins.am2cm.vars.descriptors;

import com.wellerix.migration.cma.commons.ansible.vars.BuiltInVarDescriptor;
import com.wellerix.migration.cma.plugins.am2cm.vars.Am2CmBuiltInVar;

import java.util.Collection;

import java.util.function.Supplier;

/**
 * The name of the HDP cluster's Infra Solr service, or null when the cluster runs none.
 */
public class InfraSolrServiceNameVarDescriptor extends BuiltInVarDescriptor {
    private final Supplier<String> infraSolrServiceNameSupplier;
    private final Collection<String> clusterServices;

    public InfraSolrServiceNameVarDescriptor(Supplier<String> infraSolrServiceNameSupplier, Collection<String> clusterServices) {
        super(Am2CmBuiltInVar.INFRA_SOLR_SERVICE_NAME.name());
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
            // The supplier is read once per call, so the same value is both checked and returned.
            // A name missing from clusterServices yields null.
            String serviceName = infraSolrServiceNameSupplier.get();
            return clusterServices.contains(serviceName) ? serviceName : null;
        };
    }
}
