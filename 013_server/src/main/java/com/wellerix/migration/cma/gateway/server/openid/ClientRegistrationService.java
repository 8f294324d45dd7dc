/*
 * Builds the single OAuth2/OIDC client registration, with id and name "cma-auth", that the gateway
 * logs users in with. createClient first fetches the auth server's OpenID discovery document
 * through the injected RestTemplate and turns it into a builder. It then sets the client id and
 * secret, scopes, grant type, callback and the token and userinfo endpoints from the three
 * property beans, replacing what discovery supplied. Each call makes a fresh HTTP request, so any
 * failure reaching the auth server surfaces from createClient.
 */
package com.wellerix.migration.cma.gateway.server.openid;

import com.wellerix.migration.cma.gateway.server.properties.CmaAuthServerProperties;
import com.wellerix.migration.cma.gateway.server.properties.CmaClientProperties;
import com.wellerix.migration.cma.gateway.server.properties.CmaGatewayServerProperties;

import java.net.URI;
import java.util.Collections;
import java.util.Map;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.RequestEntity;
import org.springframework.security.oauth2.client.registration.ClientRegistration;
import org.springframework.security.oauth2.client.registration.ClientRegistrations;
import org.springframework.security.oauth2.core.AuthorizationGrantType;
import org.springframework.security.oauth2.core.oidc.OidcScopes;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

public class ClientRegistrationService {
    private static final String OIDC_METADATA_PATH = "/.well-known/openid-configuration";

    private static final String REGISTRATION_ID = "cma-auth";

    private final RestTemplate restTemplate;

    private final CmaAuthServerProperties authServerProperties;

    private final CmaGatewayServerProperties cmaGatewayServerProperties;

    private final CmaClientProperties cmaClientProperties;

    public ClientRegistrationService(final RestTemplate restTemplate,
                                     final CmaAuthServerProperties authServerProperties,
                                     final CmaGatewayServerProperties cmaGatewayServerProperties,
                                     final CmaClientProperties cmaClientProperties) {
        this.restTemplate = restTemplate;
        this.authServerProperties = authServerProperties;
        this.cmaGatewayServerProperties = cmaGatewayServerProperties;
        this.cmaClientProperties = cmaClientProperties;
    }

    public ClientRegistration createClient() {
        // The auth server URI serves both as the discovery issuer and as the base for the token
        // and userinfo endpoints, which are formed by appending "/oauth2/token" and "/userinfo".
        // The redirect URI follows Spring Security's "/login/oauth2/code/{registrationId}"
        // callback pattern under the gateway's own URI.
        return fromOidcIssuerLocation(URI.create(authServerProperties.getUri()))
                .registrationId(REGISTRATION_ID)
                .clientId(cmaClientProperties.getId())
                .clientSecret(cmaClientProperties.getSecret())
                .clientName(REGISTRATION_ID)
                .scope(OidcScopes.OPENID, OidcScopes.PROFILE)
                .authorizationGrantType(AuthorizationGrantType.REFRESH_TOKEN)
                .authorizationGrantType(AuthorizationGrantType.AUTHORIZATION_CODE)
                .redirectUri("%s/login/oauth2/code/%s".formatted(cmaGatewayServerProperties.getUri(), REGISTRATION_ID))
                .tokenUri(authServerProperties.getUri() + "/oauth2/token")
                .userInfoUri(authServerProperties.getUri() + "/userinfo")
                .build();
    }

    private ClientRegistration.Builder fromOidcIssuerLocation(final URI issuer) {
        // The metadata path is appended to the issuer's path rather than replacing it: an issuer
        // path of "/realm" gives "/realm/.well-known/openid-configuration", and an issuer with no
        // path gives "/.well-known/openid-configuration".
        final URI uri = UriComponentsBuilder.fromUri(issuer)
                .replacePath(issuer.getPath() + OIDC_METADATA_PATH)
                .build(Collections.emptyMap());
        RequestEntity<Void> request = RequestEntity.get(uri).build();
        ParameterizedTypeReference<Map<String, Object>> typeReference = new ParameterizedTypeReference<>() {
        };
        // With RestTemplate's default error handling a non-2xx response throws before this line
        // returns; a 2xx response with no body leaves configuration null, which is handled just
        // below.
        Map<String, Object> configuration = restTemplate.exchange(request, typeReference).getBody();
        if (configuration == null) {
            throw new RuntimeException("Could not get configuration from OIDC Issuer");
        }
        return ClientRegistrations.fromOidcConfiguration(configuration);
    }

}
