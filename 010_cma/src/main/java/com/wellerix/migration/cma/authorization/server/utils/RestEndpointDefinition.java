/*
 * Holds a resource name, a set of scopes and a resource type, with Lombok generating the accessors
 * and a builder. When the builder is given no values, scopes starts as an empty mutable HashSet
 * and the type as "default".
 */
package com.wellerix.migration.cma.authorization.server.utils;

import com.wellerix.migration.cma.master.commons.resource.collectors.Scope;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class RestEndpointDefinition {
    private String resourceName;
    @Builder.Default
    private Set<Scope> scopes = new HashSet<>();
    @Builder.Default
    private String resourceType = "default";

    // Identity is resource name and scopes only; resource type is ignored.
    @Override
    public boolean equals(Object o) {
        if (o == null || getClass() != o.getClass()) return false;
        RestEndpointDefinition that = (RestEndpointDefinition) o;
        return Objects.equals(scopes, that.scopes) &&
                Objects.equals(resourceName, that.resourceName);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal definitions always give equal
        // hash codes in sets and maps.
        return Objects.hash(resourceName, scopes);
    }
}
