/*
 * Serves the signed-in user's own data under /users to callers with the CMA migrator role: the
 * current user's identity and roles as JSON, and a password change. Both calls go straight to
 * UserService, which resolves the user from the security context, so no user id is taken from the
 * request.
 */
package com.wellerix.migration.cma.master.server.security.users;

import com.wellerix.migration.cma.master.commons.core.RestResource;
import com.wellerix.migration.cma.master.commons.security.LoggedInUser;
import com.wellerix.migration.cma.master.commons.security.UserService;

import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.annotation.security.RolesAllowed;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.container.ResourceContext;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.MediaType;

@Tag(name = "CMA")
@Path("/users")
@RestResource
@RolesAllowed("ROLE_CMA_MIGRATOR")
public class UserResource {
    // Injected by the JAX-RS runtime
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
        return userService.getLoggedInUser();
    }

    @POST
    @Path("/changePassword")
    public void changeUserPassword(ChangePasswordRequest changePasswordRequest) {
        // The change applies only to the caller; in UserServiceImpl the old password is checked
        // against the stored hash before the new one is stored.
        userService.changeUserPassword(changePasswordRequest.getOldPassword(), changePasswordRequest.getNewPassword());
    }
}
