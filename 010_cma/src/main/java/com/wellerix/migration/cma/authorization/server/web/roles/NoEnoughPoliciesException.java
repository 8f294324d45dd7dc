package com.wellerix.migration.cma.authorization.server.web.roles;

/**
 * Raised when an update to the admin role would leave out any auth policy.
 */
public class NoEnoughPoliciesException extends RuntimeException {
	public NoEnoughPoliciesException() {
		super("'%s' should contain all auth policies".formatted(RoleService.ROLE_CMA_ADMIN));
	}
}
