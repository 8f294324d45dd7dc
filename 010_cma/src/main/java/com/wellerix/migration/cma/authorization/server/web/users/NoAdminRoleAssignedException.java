/*
 * Raised by updateUser when an update to the signed-in user removes a held ROLE_CMA_ADMIN role or
 * sets enabled to false. Spring answers it with HTTP 400.
 */
package com.wellerix.migration.cma.authorization.server.web.users;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

@ResponseStatus(HttpStatus.BAD_REQUEST)
public class NoAdminRoleAssignedException extends RuntimeException {
    public NoAdminRoleAssignedException() {
        super("No '%s' role assigned for the current admin user".formatted("ROLE_CMA_ADMIN"));
    }
}
