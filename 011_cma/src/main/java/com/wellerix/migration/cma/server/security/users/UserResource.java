/*
 * Exposes two JAX-RS endpoints under /users. Each one only unpacks the request and hands off to
 * the injected UserService. GET /current returns the caller's LoggedInUser as JSON, and POST
 * /changePassword changes the caller's own password.
 */
package com.wellerix.migration.cma.server.security.users;

import com.wellerix.migration.cma.commons.core.RestResource;
import com.wellerix.migration.cma.commons.security.LoggedInUser;
import com.wellerix.migration.cma.commons.security.UserService;

import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.container.ResourceContext;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.MediaType;

@Tag(name = "Auth")
@Path("/users")
@RestResource
public class UserResource {

    @Context
    ResourceContext context;

    private final UserService userService;

    public UserResource(UserService userService) {
        this.userService = userService;
    }

    @GET
    @Produces(MediaType.APPLICATION_JSON)
    @Path("/current")
    public LoggedInUser user() {
        // The service finds the caller from the security context, so no user identifier is read
        // from the request.
        return userService.getLoggedInUser();
    }

    @POST
    @Path("/changePassword")
    public void changeUserPassword(ChangePasswordRequest changePasswordRequest) {
        // Because the method is void, JAX-RS answers with no body on success. Any exception from
        // the service, such as a rejected old password, propagates unchanged.
        userService.changeUserPassword(changePasswordRequest.getOldPassword(), changePasswordRequest.getNewPassword());
    }

}
