package com.wellerix.migration.cma.authorization.server.web.oauth_clients;

import jakarta.validation.constraints.NotBlank;

import lombok.Builder;

import org.hibernate.validator.constraints.URL;

/**
 * Asks for the settings an OIDC provider publishes at {@code <issuerUri>/.well-known/openid-configuration}.
 */
@Builder
public record LoadOAuth2ServerConfigurationRequest(@NotBlank(message = "RegistrationId must be specified!") String registrationId,
                                                   @NotBlank(message = "Issuer Uri is mandatory") @URL String issuerUri) {
}
