/*
 * Holds one OAuth2 client registration together with its provider endpoints, kept as plain strings
 * and string lists rather than Spring Security types. Lombok generates a builder for it. Bean
 * Validation annotations mark what a validator checks.
 */
package com.wellerix.migration.cma.authorization.server.web.oauth_clients;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotEmpty;

import java.util.List;

import lombok.Builder;

import org.hibernate.validator.constraints.URL;

@Builder
public record OAuth2ServerConfigurationView(@NotBlank(message = "RegistrationId must be specified!") String registrationId,
                                            List<String> clientAuthenticationMethods,
                                            List<String> authorizationGrantTypes,
                                            String clientName,
                                            @URL String redirectUri,
                                            @NotEmpty List<String> scopes,
                                            @URL String authorizationUri,
                                            @URL String tokenUri,
                                            @URL String jwkSetUri,
                                            @URL String issuerUri,
                                            @URL String userInfoUri,
                                            String userInfoAuthenticationMethod,
                                            String userNameAttributeName,
                                            List<String> userNameAttributeNames) {
}
