package com.wellerix.migration.cma.authorization.server.web.users.model;

import java.util.List;

import lombok.Builder;

/**
 * The logged-in user: login name, name to display and roles with their policies.
 */
@Builder
public record LoggedInUser(String username, String displayName, List<CmaRoleView> roles) {
}
