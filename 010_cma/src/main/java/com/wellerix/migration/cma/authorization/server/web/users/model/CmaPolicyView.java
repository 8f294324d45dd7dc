package com.wellerix.migration.cma.authorization.server.web.users.model;

import java.util.List;

import lombok.Builder;

/**
 * A policy of a role of the logged-in user: the scopes it allows on one resource.
 */
@Builder
public record CmaPolicyView(String name, String resource, List<String> scopes) {
}
