/*
 * Immutable, builder-constructed view of a named policy, its resource and scope list.
 */
package com.wellerix.migration.cma.master.commons.security;

import java.util.List;

import lombok.Builder;

@Builder
public record CmaPolicyView(String name, String resource, List<String> scopes) {
}
