/*
 * Holds the JSON body that registers a new external OIDC provider. Jackson builds it, with custom
 * deserializers for the authentication method and the grant type, and the annotations let Bean
 * Validation reject blank required values. OAuth2ClientService first refuses a registration id
 * that already exists, then passes settings() to the same applySettings step an update uses, so
 * create and update share one mapping onto the stored row. scopes is the only component without
 * any constraint, so it may arrive null or empty.
 */
package com.wellerix.migration.cma.authorization.server.web.oauth_clients;

import com.wellerix.migration.cma.authorization.server.web.clients.AuthorizationGrantTypeDeserializer;
import com.wellerix.migration.cma.authorization.server.web.clients.ClientAuthenticationMethodDeserializer;
import com.wellerix.migration.cma.authorization.server.web.clients.validation.AuthorizationGrantTypeConstraint;
import com.wellerix.migration.cma.authorization.server.web.clients.validation.ClientAuthenticationMethodConstraint;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import jakarta.validation.constraints.NotBlank;

import lombok.Builder;

import org.springframework.security.oauth2.core.AuthorizationGrantType;
import org.springframework.security.oauth2.core.ClientAuthenticationMethod;

/**
 * The fields of {@link UpdateOAuth2ClientRequest} plus the registration id that names the new
 * provider (and its login path /oauth2/authorization/{registrationId}).
 */
@Builder
public record CreateOAuth2ClientRequest(@NotBlank(message = "RegistrationId must be specified!") String registrationId,
                                        @NotBlank(message = "Client Id is mandatory") String clientId,
                                        @NotBlank(message = "Client Secret is mandatory") String clientSecret,
                                        @NotBlank(message = "Client Name is mandatory") String clientName,
                                        @JsonDeserialize(using = ClientAuthenticationMethodDeserializer.class)
                                        @ClientAuthenticationMethodConstraint
                                        ClientAuthenticationMethod clientAuthenticationMethod,
                                        @JsonDeserialize(using = AuthorizationGrantTypeDeserializer.class)
                                        @AuthorizationGrantTypeConstraint
                                        AuthorizationGrantType authorizationGrantType,
                                        String scopes,
                                        @NotBlank(message = "Redirect Uri is mandatory") String redirectUri,
                                        @NotBlank(message = "Authorization Uri is mandatory") String authorizationUri,
                                        @NotBlank(message = "Token Uri is mandatory") String tokenUri,
                                        @NotBlank(message = "JWK Set Uri is mandatory") String jwkSetUri,
                                        @NotBlank(message = "Issuer Uri is mandatory") String issuerUri,
                                        @NotBlank(message = "User Info Uri is mandatory") String userInfoUri,
                                        @NotBlank(message = "User Info Authentication Method is mandatory")
                                        String userInfoAuthenticationMethod,
                                        @NotBlank(message = "User Name Attribute Name is mandatory")
                                        String userNameAttributeName) {

  /**
   * The provider's settings without the registration id, as an update carries them.
   */
  UpdateOAuth2ClientRequest settings() {
    // Drops registrationId and passes the other fourteen components by position. This call relies
    // on UpdateOAuth2ClientRequest's constructor taking them in this order, and twelve of them are
    // Strings, so a reorder on either side would swap values without a compile error.
    return new UpdateOAuth2ClientRequest(clientId, clientSecret, clientName, clientAuthenticationMethod,
        authorizationGrantType, scopes, redirectUri, authorizationUri, tokenUri, jwkSetUri, issuerUri, userInfoUri,
        userInfoAuthenticationMethod, userNameAttributeName);
  }
}
