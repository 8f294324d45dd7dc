/*
 * Rejects deleting the admin role; Spring answers 400 with a message naming
 * RoleService.ROLE_CMA_ADMIN.
 */
package com.wellerix.migration.cma.authorization.server.web.roles;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

@ResponseStatus(HttpStatus.BAD_REQUEST)
public class AdminRoleDeleteException extends RuntimeException {
	public AdminRoleDeleteException() {
		super("'%s' role deleting is prohibited".formatted(RoleService.ROLE_CMA_ADMIN));
	}
}
