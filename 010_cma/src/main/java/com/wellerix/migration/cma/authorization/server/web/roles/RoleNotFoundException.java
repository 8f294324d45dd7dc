/*
 * Thrown when no role has the given name; Spring answers 404 naming the role.
 */
package com.wellerix.migration.cma.authorization.server.web.roles;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

@ResponseStatus(HttpStatus.NOT_FOUND)
public class RoleNotFoundException extends RuntimeException {
	public RoleNotFoundException(String roleName) {
		super("Role %s doesn't exist".formatted(roleName));
	}
}
