/*
 * Thrown when creating a role whose name is taken; Spring answers 400 with the role name in the
 * message.
 */
package com.wellerix.migration.cma.authorization.server.web.roles;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

@ResponseStatus(HttpStatus.BAD_REQUEST)
public class RoleAlreadyExistsException extends RuntimeException {
	public RoleAlreadyExistsException(String roleName) {
		super("Role %s already exists".formatted(roleName));
	}
}
