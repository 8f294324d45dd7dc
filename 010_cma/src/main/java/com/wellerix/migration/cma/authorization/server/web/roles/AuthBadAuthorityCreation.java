/*
 * Unchecked exception with a caller-supplied message and no status mapping.
 */
package com.wellerix.migration.cma.authorization.server.web.roles;

public class AuthBadAuthorityCreation extends RuntimeException {
	public AuthBadAuthorityCreation(String message) {
		super(message);
	}
}
