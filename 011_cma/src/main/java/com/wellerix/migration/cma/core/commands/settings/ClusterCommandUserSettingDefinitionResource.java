/*
 * REST endpoint that returns the user-setting definitions for source commands. A GET request's
 * optional query parameters go to the service, which fetches and evaluates the definitions for the
 * given command type and source type. The mapper then turns the results into view objects, using
 * the credential provider.
 */
package com.wellerix.migration.cma.core.commands.settings;

import com.wellerix.migration.cma.commons.core.RestResource;
import com.wellerix.migration.cma.commons.credentials.CredentialProvider;
import com.wellerix.migration.cma.commons.sources.SourceTypeId;

import jakarta.ws.rs.GET;
import jakarta.ws.rs.QueryParam;

import java.util.List;
import java.util.Optional;

@RestResource
public class ClusterCommandUserSettingDefinitionResource {
    private final ClusterCommandUserSettingDefinitionService clusterCommandUserSettingDefinitionService;
    private final CredentialProvider credentialProvider;

    public ClusterCommandUserSettingDefinitionResource(
            ClusterCommandUserSettingDefinitionService clusterCommandUserSettingDefinitionService,
            final CredentialProvider credentialProvider) {
        this.clusterCommandUserSettingDefinitionService = clusterCommandUserSettingDefinitionService;
        this.credentialProvider = credentialProvider;
    }

    /**
     * Every query parameter arrives wrapped in an Optional, and the service receives the command
     * and source type Optionals unchanged, so it decides what a missing value means.
     */
    @GET
    public List<ClusterCommandUserSettingDefView> getSourceCommandUserSettingDefinitions(
            @QueryParam(value = "commandTypeId") Optional<String> commandTypeId,
            @QueryParam(value = "sourceTypeId") Optional<SourceTypeId> sourceTypeId,
            @QueryParam(value = "sourceServerId") Optional<Long> sourceServerId,
            @QueryParam(value = "sourceClusterId") Optional<String> sourceClusterId) {
        // The service call runs first, and the mapper needs the credential provider alongside the
        // evaluated definitions to build each view.
        return ClusterCommandUserSettingMapper
                .toClusterCommandUserSettingDefViews(credentialProvider,
                clusterCommandUserSettingDefinitionService
                        .getAndEvaluateSourceCommandUserSettingDefs(commandTypeId, sourceTypeId));
    }
}
