/*
 * REST endpoints, limited to the ROLE_CMA_MIGRATOR role, that read credentials through
 * CredentialService and return them as views built by CredentialMapper, so secrets are masked as
 * that mapper decides. Per-type reads and writes are allowed only for the replication-manager
 * application type, and other types get a 406 Not Acceptable with a text message.
 */
package com.wellerix.migration.cma.master.core.credentials;

import com.wellerix.migration.cma.master.commons.core.RestResource;
import com.wellerix.migration.cma.master.commons.domain.credentials.CredentialType;
import com.wellerix.migration.cma.master.commons.utils.DataMaskingUtils;

import jakarta.annotation.security.RolesAllowed;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.Response;

import java.util.List;
import java.util.Optional;

@RestResource
@RolesAllowed("ROLE_CMA_MIGRATOR")
public class CredentialResource {

    private final CredentialService credentialService;

    public CredentialResource(CredentialService credentialService) {
        this.credentialService = credentialService;
    }

    @GET
    public List<CredentialView> getCredentials() {
        return CredentialMapper.toCredentialViews(credentialService.getCredentials());
    }

    @GET
    @Path("/servers")
    public Response getServerCredential(@QueryParam("serverUrl") Optional<String> serverUrl,
                                        @QueryParam("fallbackTypeId") Optional<String> fallbackTypeId) {
        // Both query parameters are needed for a single lookup; if either is missing, for example
        // only serverUrl is given, the request falls back to listing all server credentials.
        if(serverUrl.isPresent() && fallbackTypeId.isPresent()) {
            return Response.ok(CredentialMapper.toCredentialView(credentialService.
                    getServerCredential(serverUrl.get(), fallbackTypeId.get(), false))).build();
        }
        else {
            return Response.ok(CredentialMapper.toCredentialViews(credentialService
                    .getServerCredentials(false))).build();
        }
    }

    @GET
    @Path("/{credentialType}/")
    public Response getCredentialByType(@PathParam("credentialType")
                                            CredentialType credentialType,
                                        @QueryParam("credentialName") Optional<String> credentialName) {
        // Only REPLICATION_MANAGER_APP is served here; any other path value yields 406 with a
        // plain message rather than an empty list.
        if(CredentialType.REPLICATION_MANAGER_APP.equals(credentialType)) {
            return Response.ok(CredentialMapper.toCredentialViews(
                    credentialService.getCredentialByType(credentialType, false))).build();
        }
        else {
            return Response.notAcceptable(null).entity("Credential type not supported for this operation").build();
        }
    }

    @POST
    @Path("/{credentialType}/")
    public Response saveCredential(@PathParam("credentialType") CredentialType credentialType,
                                   CredentialView credentialView) {
        if(CredentialType.REPLICATION_MANAGER_APP.equals(credentialType)) {
            // A secret that looks masked is not stored, since saving it would replace the real
            // secret with the mask; the current credentials of this type are returned instead,
            // still with 202.
            if(DataMaskingUtils.isMaskedPassword(credentialView.getSecretKey())) {
                List<CredentialView> credentialViews = CredentialMapper.toCredentialViews(credentialService.
                        getCredentialByType(credentialType, false));
                return  Response.status(Response.Status.ACCEPTED).entity(credentialViews).build();
            }
            else {
                // Saves name, access key and secret key and returns the stored credential as a
                // view, so its secret is masked in the response when masking is enabled.
                CredentialView credential = CredentialMapper.toCredentialView(credentialService.
                        saveReplicationmanagerCredential(credentialView.getName(),
                                credentialView.getAccessKey(), credentialView.getSecretKey()));
                return Response.status(Response.Status.ACCEPTED).entity(credential).build();
            }
        }
        else {
            return Response.notAcceptable(null).entity("Credential type not supported for this operation").build();
        }
    }

}
