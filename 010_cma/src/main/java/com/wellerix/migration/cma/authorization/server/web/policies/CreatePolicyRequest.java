/*
 * Request body for creating a policy: its name, target resource and scope names.
 */
package com.wellerix.migration.cma.authorization.server.web.policies;

import java.util.List;

import lombok.Builder;

@Builder
public record CreatePolicyRequest(String name, String resourceName, List<String> scopes) {
}
