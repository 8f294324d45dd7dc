/*
 * Unchecked error raised when deleting the only user who holds ROLE_CMA_ADMIN, so deletion cannot
 * remove the last admin. Spring answers it with HTTP 400.
 */
package com.wellerix.migration.cma.authorization.server.web.users;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

@ResponseStatus(HttpStatus.BAD_REQUEST)
public class LatestAdminDeleteException extends RuntimeException {
    public LatestAdminDeleteException() {
        super("Deleting the last user with role '%s' is prohibited".formatted("ROLE_CMA_ADMIN"));
    }
}
