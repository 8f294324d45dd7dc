/*
 * Exposes two admin-only endpoints for managed-cluster user settings that differ in how values are
 * returned. The creating endpoint asks the service to build initial settings and returns them
 * unmasked, with credential secrets resolved. The reading endpoint fetches existing settings and
 * returns them through the masking overload.
 */
package com.wellerix.migration.cma.agent.core.clusters.settings;

import com.wellerix.migration.cma.master.commons.core.RestResource;
import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterTypeId;
import com.wellerix.migration.cma.master.core.credentials.CredentialService;

import jakarta.annotation.security.RolesAllowed;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.QueryParam;

import java.util.List;

/**
 * The role restriction sits on the class, so it applies to both endpoints.
 */
@RestResource
@RolesAllowed("ROLE_CMA_ADMIN")
public class ManagedClusterUserSettingResource {

    /**
     * Query parameter names, kept as constants so the annotations on both endpoints stay in step.
     */
    public static final String SERVER_ID = "serverId";

    public static final String CLUSTER_ID = "clusterId";

    public static final String CLUSTER_TYPE_ID = "clusterTypeId";

    private final ManagedClusterUserSettingService managedClusterUserSettingService;

    private final CredentialService credentialService;

    public ManagedClusterUserSettingResource(ManagedClusterUserSettingService managedClusterUserSettingService,
                                             CredentialService credentialService) {
        this.managedClusterUserSettingService = managedClusterUserSettingService;
        this.credentialService = credentialService;
    }

    /**
     * Passes false, so the settings just created come back with real values even when masking is
     * enabled. An absent query parameter arrives as null.
     */
    @POST
    @Path("/default")
    public List<ManagedClusterUserSettingView> createInitialTargetUserSettings(@QueryParam(CLUSTER_TYPE_ID) ClusterTypeId clusterTypeId,
                                                                               @QueryParam(SERVER_ID) Long serverId,
                                                                               @QueryParam(CLUSTER_ID) String clusterId) {
        return ManagedClusterUserSettingMapper.toUserSettingViews(credentialService, managedClusterUserSettingService.createInitialUserSettings(clusterTypeId, serverId, clusterId), false);
    }

    /**
     * Uses the two-argument mapper overload, so values are masked whenever global masking is on.
     */
    @GET
    public List<ManagedClusterUserSettingView> getTargetUserSettings(@QueryParam(SERVER_ID) Long serverId,
                                                                     @QueryParam(CLUSTER_ID) String clusterId) {
        return ManagedClusterUserSettingMapper.toUserSettingViews(credentialService, managedClusterUserSettingService.getUserSettings(serverId, clusterId));
    }

}
