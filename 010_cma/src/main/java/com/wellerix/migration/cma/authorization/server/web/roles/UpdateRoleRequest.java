/*
 * Request body for updating a role: the full replacement set of policy names.
 */
package com.wellerix.migration.cma.authorization.server.web.roles;

import java.util.Set;

import lombok.Builder;

@Builder
public record UpdateRoleRequest(Set<String> policies) { }
