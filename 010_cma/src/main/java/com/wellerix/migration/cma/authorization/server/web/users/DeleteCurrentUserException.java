/*
 * Unchecked error that UserService.deleteUser raises when the signed-in user targets their own
 * name. Spring answers it with HTTP 400.
 */
package com.wellerix.migration.cma.authorization.server.web.users;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

@ResponseStatus(HttpStatus.BAD_REQUEST)
public class DeleteCurrentUserException extends RuntimeException {
    public DeleteCurrentUserException() {
        super("Deleting the current user prohibited");
    }
}
