/*
 * Raised by updateUser when the sole ROLE_CMA_ADMIN holder would lose that role or be disabled.
 * This would leave no enabled admin, so Spring answers it with HTTP 400.
 */
package com.wellerix.migration.cma.authorization.server.web.users;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

@ResponseStatus(HttpStatus.BAD_REQUEST)
public class NoUserWithAdminRoleAssignedException extends RuntimeException {
    public NoUserWithAdminRoleAssignedException() {
        super("No user with '%s' role".formatted("ROLE_CMA_ADMIN"));
    }
}
