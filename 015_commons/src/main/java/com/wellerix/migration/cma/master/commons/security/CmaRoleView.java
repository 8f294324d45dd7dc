/*
 * Immutable, builder-constructed view of a named role with its attached policy views.
 */
package com.wellerix.migration.cma.master.commons.security;

import java.util.List;

import lombok.Builder;

@Builder
public record CmaRoleView(String name, List<CmaPolicyView> policies) {
}
