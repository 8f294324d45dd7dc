/*
 * Thrown when deleting a role still assigned to users; Spring answers 400 with the role name in
 * the message.
 */
package com.wellerix.migration.cma.authorization.server.web.roles;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

@ResponseStatus(HttpStatus.BAD_REQUEST)
public class RoleIsInUseException extends RuntimeException {
	public RoleIsInUseException(String roleName) {
		super("Role %s is used by user(s)".formatted(roleName));
	}
}
