package com.wellerix.migration.cma.authorization.server.web.oauth_clients;

import lombok.Builder;

/**
 * API shape of an external OIDC provider: the stored settings without the client secret.
 */
@Builder
public record OAuth2ClientView(String registrationId,
                               String clientId,
                               String clientName,
                               String clientAuthenticationMethod,
                               String authorizationGrantType,
                               String redirectUri,
                               String scopes,
                               String authorizationUri,
                               String tokenUri,
                               String jwkSetUri,
                               String issuerUri,
                               String userInfoUri,
                               String userInfoAuthenticationMethod,
                               String userNameAttributeName) {
}
