/*
 * Update request body: new resource and scopes; the name comes from the path.
 */
package com.wellerix.migration.cma.authorization.server.web.policies;

import java.util.List;

import lombok.Builder;

@Builder
public record UpdatePolicyRequest(String resourceName, List<String> scopes) {
}
