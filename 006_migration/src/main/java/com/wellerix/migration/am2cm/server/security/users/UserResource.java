/*
 * Serves the current user's profile and accepts password changes under /users. Each request is
 * forwarded to the user service, so all lookup and validation happen there.
 */
package com.wellerix.migration.am2cm.server.security.users;

import com.wellerix.migration.am2cm.server.core.RestResource;
import com.wellerix.migration.cma.commons.security.LoggedInUser;
import com.wellerix.migration.cma.commons.security.UserService;

import io.swagger.v3.oas.annotations.tags.Tag;

import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.container.ResourceContext;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;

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
        // No principal is passed in; the user service works out on its own which user is current.
        return userService.getLoggedInUser();
    }

    @POST
    @Path("/changePassword")
    public void changeUserPassword(ChangePasswordRequest changePasswordRequest) {
        // The request carries only the old and new passwords, not a user, so the service decides
        // whose password changes.
        userService.changeUserPassword(changePasswordRequest.getOldPassword(), changePasswordRequest.getNewPassword());
    }
}
