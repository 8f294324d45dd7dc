package com.wellerix.migration.cma.authorization.server.web.users.model;

import java.util.List;

import lombok.Builder;

/**
 * A role of the logged-in user with its policies.
 */
@Builder
public record CmaRoleView(String name, List<CmaPolicyView> policies) {
}
