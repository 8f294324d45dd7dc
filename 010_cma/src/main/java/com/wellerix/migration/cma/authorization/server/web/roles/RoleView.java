/*
 * Response shape for a role: its name and list of policy names.
 */
package com.wellerix.migration.cma.authorization.server.web.roles;

import java.util.List;

import lombok.Builder;

@Builder
public record RoleView(String name, List<String> policies) { }
