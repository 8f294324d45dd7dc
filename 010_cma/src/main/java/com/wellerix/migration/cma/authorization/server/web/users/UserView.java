/*
 * Read model of a user for listings, carrying role names but no password.
 */
package com.wellerix.migration.cma.authorization.server.web.users;

import com.wellerix.migration.cma.authorization.server.entities.AuthType;

import java.util.List;

import lombok.Builder;

@Builder
public record UserView(String name, boolean enabled, AuthType authType, List<String> roles) {
}
