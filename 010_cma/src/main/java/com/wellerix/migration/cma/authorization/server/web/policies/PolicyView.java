/*
 * Response shape for a policy: name, resource name and plain scope names.
 */
package com.wellerix.migration.cma.authorization.server.web.policies;

import java.util.List;

import lombok.Builder;

@Builder
public record PolicyView(String name, String resourceName, List<String> scopes) {
}
