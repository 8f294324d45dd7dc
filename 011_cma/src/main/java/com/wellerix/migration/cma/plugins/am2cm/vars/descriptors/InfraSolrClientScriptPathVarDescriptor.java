/*
 * Builds the script path by joining the configured tool folder with the fixed script name and then
 * replacing tokens in the result. Its service name comes from the shared Infra Solr supplier, as
 * with the other Infra Solr variables. The path is computed only when the supplier runs, so
 * configuration read at that moment is used.
 */
package com.wellerix.migration.cma.plugins.am2cm.vars.descriptors;

import com.wellerix.migration.cma.commons.ansible.vars.BuiltInVarDescriptor;
import com.wellerix.migration.cma.plugins.am2cm.vars.Am2CmBuiltInVar;

import com.wellerix.migration.cma.commons.ApplicationProperties;

import java.nio.file.Path;

import org.apache.commons.text.StringSubstitutor;

import java.util.function.Supplier;

/**
 * The path of the Solr client tool's start script, which dumps and uploads the Infra Solr collections.
 */
public class InfraSolrClientScriptPathVarDescriptor extends BuiltInVarDescriptor {
    /**
     * The start script in the tool's folder.
     */
    public static final String SCRIPT_NAME = "am2cm-solr-client.sh";

    private final Supplier<String> infraSolrServiceNameSupplier;
    private final ApplicationProperties.Am2CmSolrClientToolProperties solrClientToolProperties;
    private final StringSubstitutor defaultTokenSubstitutor;

    public InfraSolrClientScriptPathVarDescriptor(Supplier<String> infraSolrServiceNameSupplier, ApplicationProperties.Am2CmSolrClientToolProperties solrClientToolProperties, StringSubstitutor defaultTokenSubstitutor) {
        super(Am2CmBuiltInVar.AM2CM_SOLR_CLIENT_SCRIPT_PATH.name());
        this.infraSolrServiceNameSupplier = infraSolrServiceNameSupplier;
        this.solrClientToolProperties = solrClientToolProperties;
        this.defaultTokenSubstitutor = defaultTokenSubstitutor;
    }

    @Override
    public String getServiceName() {
        // The supplier is asked on every call, so the service name is never captured at
        // construction.
        return infraSolrServiceNameSupplier.get();
    }

    @Override
    public Supplier<?> getValue() {
        // Path.of joins with the platform separator and drops a trailing one, so a folder
        // "/opt/tool/" gives "/opt/tool/am2cm-solr-client.sh". Tokens in the folder are replaced
        // only after the join.
        return () -> defaultTokenSubstitutor.replace(Path.of(solrClientToolProperties.getPath(), SCRIPT_NAME).toString());
    }
}
