/*
 * Response shape for a resource: its name and set of scope names.
 */
package com.wellerix.migration.cma.authorization.server.web.resources;

import java.util.Set;

import lombok.Builder;

@Builder
public record ResourceView(String name, Set<String> scopes) { }
