package com.wellerix.migration.cma.authorization.server.web.roles;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

/**
 * Raised when an update to the admin role would leave out any auth policy, or when a role request
 * has no policies list.
 */
@ResponseStatus(HttpStatus.BAD_REQUEST)
public class NoEnoughPoliciesException extends RuntimeException {
	public NoEnoughPoliciesException() {
		super("'%s' should contain all auth policies".formatted(RoleService.ROLE_CMA_ADMIN));
	}

	public NoEnoughPoliciesException(String message) {
		super(message);
	}
}
