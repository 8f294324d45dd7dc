/*
 * REST GET endpoint, limited to the ROLE_CMA_MIGRATOR role, that returns command user-setting
 * definitions as view objects. It asks the service for the rows and hands them to the mapper with
 * value masking on. The query parameter sourceTypeId fills the cluster type filter.
 */
package com.wellerix.migration.cma.master.core.commands.settings;

import com.wellerix.migration.cma.master.commons.core.RestResource;
import com.wellerix.migration.cma.master.commons.credentials.CredentialProvider;
import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterTypeId;

import jakarta.annotation.security.RolesAllowed;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.QueryParam;

import java.util.List;
import java.util.Optional;

@RestResource
@RolesAllowed(value = {"ROLE_CMA_MIGRATOR"})
public class ClusterCommandUserSettingDefinitionResource {

    private final ClusterCommandUserSettingDefinitionService clusterCommandUserSettingDefinitionService;
    private final CredentialProvider credentialProvider;

    public ClusterCommandUserSettingDefinitionResource(ClusterCommandUserSettingDefinitionService clusterCommandUserSettingDefinitionService,
                                                       CredentialProvider credentialProvider) {
        this.clusterCommandUserSettingDefinitionService = clusterCommandUserSettingDefinitionService;
        this.credentialProvider = credentialProvider;
    }

    @GET
    public List<ClusterCommandUserSettingDefView> getSourceCommandUserSettingDefinitions(@QueryParam("commandTypeId") Optional<String> commandTypeId,
                                                                                         @QueryParam("sourceTypeId") Optional<ClusterTypeId> clusterTypeId) {
        // With neither filter, every definition of every cluster class is returned, with
        // visibility and values as stored. If either filter is present, only SOURCE-class
        // definitions are returned, and their when and value expressions are evaluated on copies.
        if (commandTypeId.isEmpty() && clusterTypeId.isEmpty()) {
            return ClusterCommandUserSettingMapper.toClusterCommandUserSettingDefViews(credentialProvider, clusterCommandUserSettingDefinitionService.getClusterCommandUserSettingDefs());
        } else {
            return ClusterCommandUserSettingMapper.toClusterCommandUserSettingDefViews(credentialProvider, clusterCommandUserSettingDefinitionService.getAndEvaluateSourceCommandUserSettingDefs(commandTypeId, clusterTypeId));
        }
    }
}
