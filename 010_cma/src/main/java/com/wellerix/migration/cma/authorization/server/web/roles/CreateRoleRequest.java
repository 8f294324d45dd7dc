/*
 * Request body for creating a role: its name and policy names.
 */
package com.wellerix.migration.cma.authorization.server.web.roles;

import java.util.List;

import lombok.Builder;

@Builder
public record CreateRoleRequest(String name, List<String> policies) { }
