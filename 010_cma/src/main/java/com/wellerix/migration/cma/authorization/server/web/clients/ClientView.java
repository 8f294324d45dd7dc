/*
 * Read-only, flat view of a registered client; timestamps and settings are plain strings,
 * multi-valued fields are string sets, and Lombok generates a builder.
 */
package com.wellerix.migration.cma.authorization.server.web.clients;

import java.util.Set;

import lombok.Builder;

@Builder
public record ClientView(
        String id,
        String clientId,
        String clientIdIssuedAt,
        String clientSecretExpiresAt,
        String clientName,
        Set<String> clientAuthenticationMethods,
        Set<String> authorizationGrantTypes,
        Set<String> redirectUris,
        Set<String> postLogoutRedirectUris,
        Set<String> scopes,
        String clientSettings,
        String tokenSettings
) {

}
