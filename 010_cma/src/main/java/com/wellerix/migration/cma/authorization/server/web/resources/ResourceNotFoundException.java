/*
 * Signals that no resource has the given name; thrown from a handler, Spring answers 404 quoting
 * that name.
 */
package com.wellerix.migration.cma.authorization.server.web.resources;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

@ResponseStatus(HttpStatus.NOT_FOUND)
public class ResourceNotFoundException extends RuntimeException {
	public ResourceNotFoundException(String resourceName) {
		super("Resource with ID %s does not exist".formatted(resourceName));
	}
}
