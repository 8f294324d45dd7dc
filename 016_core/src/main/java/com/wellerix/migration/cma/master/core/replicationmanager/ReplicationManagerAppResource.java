/*
 * Exposes Replication Manager access over REST. A POST passes the posted access view to
 * ReplicationManagerAppService to register clusters. A GET returns the stored credentials,
 * converted to views by CredentialMapper, in a 200 OK response.
 */
package com.wellerix.migration.cma.master.core.replicationmanager;

import com.wellerix.migration.cma.master.commons.core.RestResource;
import com.wellerix.migration.cma.master.commons.replicationmanager.ReplicationManagerAppAccessView;
import com.wellerix.migration.cma.master.core.credentials.CredentialMapper;

import jakarta.annotation.security.RolesAllowed;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.core.Response;

import lombok.RequiredArgsConstructor;

@RestResource
@RequiredArgsConstructor
@RolesAllowed("ROLE_CMA_MIGRATOR")
public class ReplicationManagerAppResource {

    private final ReplicationManagerAppService replicationManagerService;

    /**
     * Under Jakarta security the method-level role replaces the class-level ROLE_CMA_MIGRATOR, so
     * only ROLE_CMA_OPERATOR holders may call this POST.
     */
    @RolesAllowed("ROLE_CMA_OPERATOR")
    @POST
    public void registerClusterToRM(ReplicationManagerAppAccessView replicationManagerAppAccessView) {
        replicationManagerService.registerClustersToReplicationManagerApp(replicationManagerAppAccessView);
    }

    @GET
    public Response getReplicationManagerAppCredentials() {
        return Response
                .ok(CredentialMapper.toCredentialViews(
                        replicationManagerService.getReplicationManagerAppCredentials()))
                .build();
    }
}
