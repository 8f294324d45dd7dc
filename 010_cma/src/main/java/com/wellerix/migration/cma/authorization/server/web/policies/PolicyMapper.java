/*
 * Converts Policy entities into PolicyView responses and flattens each PolicyScope to its scope
 * name string.
 */
package com.wellerix.migration.cma.authorization.server.web.policies;

import com.wellerix.migration.cma.authorization.server.entities.Policy;
import com.wellerix.migration.cma.authorization.server.entities.PolicyScope;

import java.util.List;

public class PolicyMapper {

    /**
     * Keeps the input order and returns an unmodifiable list, since Stream.toList is used.
     */
    public static List<PolicyView> toPoliciesView(List<Policy> policyEntities) {
        return policyEntities.stream()
                .map(PolicyMapper::toPolicyView)
                .toList();
    }

    /**
     * The scope names appear in the iteration order of the entity's scope collection.
     */
    public static PolicyView toPolicyView(Policy policy) {
        return PolicyView.builder()
                .name(policy.getName())
                .resourceName(policy.getResourceName())
                .scopes(policy.getScopes().stream()
                          .map(PolicyScope::getScopeName)
                          .toList())
                .build();
    }
}
