/*
 * Sets up OIDC login, but only when the authentication type property is "oidc". It builds a filter
 * chain limited to the OAuth2 and OIDC API paths and a client registration repository filled from
 * the issuer's discovery document. The chain passes each login outcome to the success or failure
 * handler injected here. The registration id "oidc" becomes the last path segment the endpoints
 * use, as in /oauth2/authorization/oidc. Startup fails if the properties are incomplete or
 * discovery fails.
 */
package com.wellerix.utils.hms.mirror.security.oidc;

import com.wellerix.utils.hms.mirror.config.OidcAuthenticationProperties;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.annotation.Order;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configurers.AbstractHttpConfigurer;
import org.springframework.security.oauth2.client.registration.ClientRegistration;
import org.springframework.security.oauth2.client.registration.ClientRegistrationRepository;
import org.springframework.security.oauth2.client.registration.ClientRegistrations;
import org.springframework.security.oauth2.client.registration.InMemoryClientRegistrationRepository;
import org.springframework.security.web.SecurityFilterChain;

/**
 * Security configuration for OpenID Connect (OIDC) authentication.
 * Only enabled when hms-mirror.authentication.type=oidc.
 */
@Slf4j
@Configuration
@ConditionalOnProperty(name = "hms-mirror.authentication.type", havingValue = "oidc")
@RequiredArgsConstructor
public class OidcSecurityConfig {

    /**
     * Supplies the issuer URI, client id, client secret and space-separated scopes used to build
     * the single client registration.
     */
    private final OidcAuthenticationProperties oidcProperties;
    private final OidcAuthenticationSuccessHandler successHandler;
    private final OidcAuthenticationFailureHandler failureHandler;

    /**
     * Creates a dedicated SecurityFilterChain for OIDC OAuth2 flows.
     * This chain is ordered first (@Order(1)).
     */
    @Bean
    @Order(1)
    public SecurityFilterChain oidcSecurityFilterChain(HttpSecurity http) throws Exception {
        // The security matcher confines this chain to the three path patterns, so any other
        // request is left to a chain with a later order. The redirection base ending in "*"
        // accepts the provider callback for any registration id, e.g. /login/oauth2/code/oidc.
        http
            .securityMatcher("/oauth2/**", "/login/oauth2/**", "/api/v1/auth/oidc/**")
            .csrf(AbstractHttpConfigurer::disable)
            .authorizeHttpRequests(authorize -> authorize
                .requestMatchers("/oauth2/**", "/login/oauth2/**").permitAll()
                .requestMatchers("/api/v1/auth/oidc/**").permitAll()
                .anyRequest().authenticated()
            )
            .oauth2Login(oauth2 -> oauth2
                .authorizationEndpoint(authorization -> authorization
                    .baseUri("/oauth2/authorization")
                )
                .redirectionEndpoint(redirection -> redirection
                    .baseUri("/login/oauth2/code/*")
                )
                .successHandler(successHandler)
                .failureHandler(failureHandler)
            );

        log.info("OpenID Connect (OIDC) security configuration enabled");

        // Builds the chain only after all configurers are set, so nothing added to http after this
        // point would take effect.
        return http.build();
    }

    /**
     * Creates ClientRegistrationRepository using OIDC discovery.
     * Fails when OIDC is enabled but not configured or discovery fails.
     */
    @Bean
    public ClientRegistrationRepository clientRegistrationRepository() {
        // Throwing here fails bean creation, so the application does not start with OIDC enabled
        // but no usable registration.
        if (!oidcProperties.isConfigured()) {
            log.error("OpenID Connect (OIDC) is enabled but not properly configured. " +
                    "Please set issuer-uri, client-id, and client-secret.");
            throw new IllegalStateException(
                    "OIDC authentication is enabled but not configured. " +
                            "Set hms-mirror.authentication.oidc.issuer-uri, client-id, and client-secret.");
        }

        // Discovery fetches the issuer's metadata while the bean is being created, so a slow or
        // unreachable issuer delays or stops startup. Scopes are split on whitespace, so "openid
        // profile email" gives three scopes.
        try {
            // Discover OIDC configuration from the issuer
            ClientRegistration registration = ClientRegistrations
                    .fromOidcIssuerLocation(oidcProperties.getIssuerUri())
                    .registrationId("oidc")
                    .clientId(oidcProperties.getClientId())
                    .clientSecret(oidcProperties.getClientSecret())
                    .scope(oidcProperties.getScopes().split("\\s+"))
                    .clientName("HMS Mirror OIDC")
                    .build();

            log.info("OpenID Connect (OIDC) client registration created via discovery for issuer: {}",
                    oidcProperties.getIssuerUri());

            return new InMemoryClientRegistrationRepository(registration);
        } catch (Exception e) {
            log.error("Failed to configure OpenID Connect (OIDC) from issuer: {}. Error: {}",
                    oidcProperties.getIssuerUri(), e.getMessage());
            // Any discovery or build error is wrapped with its cause kept, so the original reason
            // shows in the startup failure.
            throw new IllegalStateException(
                    "Failed to discover OIDC configuration from " + oidcProperties.getIssuerUri() +
                            ". Ensure the issuer URL is correct and accessible.", e);
        }
    }
}
