/*
 * Signals that a named resource lacks some scopes; when thrown from a handler, Spring answers 404
 * with the given scope names joined by commas.
 */
package com.wellerix.migration.cma.authorization.server.web.resources;

import java.util.Set;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

@ResponseStatus(HttpStatus.NOT_FOUND)
public class ResourceBadScopesException extends RuntimeException {
	public ResourceBadScopesException(String resourceName, Set<String> scopeNames) {
		super("Resource %s doesn't contain scopes %s".formatted(resourceName, String.join(", ", scopeNames)));
	}
}
