package com.wellerix.migration.cma.gateway.server.config;

import com.wellerix.migration.cma.gateway.server.openid.ClientRegistrationService;
import com.wellerix.migration.cma.gateway.server.openid.MultiStateAuthorizationRequestRepository;
import com.wellerix.migration.cma.gateway.server.properties.CmaAuthServerProperties;
import com.wellerix.migration.cma.gateway.server.properties.CmaClientProperties;
import com.wellerix.migration.cma.gateway.server.properties.CmaGatewayServerProperties;
import com.wellerix.migration.cma.gateway.server.properties.CmaTruststoreProperties;

import java.io.IOException;
import java.io.InputStream;
import java.net.http.HttpClient;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.commons.lang3.StringUtils;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.client.JdkClientHttpRequestFactory;
import org.springframework.security.config.annotation.web.reactive.EnableWebFluxSecurity;
import org.springframework.security.config.web.server.ServerHttpSecurity;
import org.springframework.security.oauth2.client.oidc.web.server.logout.OidcClientInitiatedServerLogoutSuccessHandler;
import org.springframework.security.oauth2.client.registration.ClientRegistration;
import org.springframework.security.oauth2.client.registration.ReactiveClientRegistrationRepository;
import org.springframework.security.oauth2.client.web.server.ServerOAuth2AuthorizedClientRepository;
import org.springframework.security.oauth2.client.web.server.WebSessionServerOAuth2AuthorizedClientRepository;
import org.springframework.security.web.server.SecurityWebFilterChain;
import org.springframework.security.web.server.authentication.RedirectServerAuthenticationEntryPoint;
import org.springframework.web.client.RestTemplate;

import reactor.core.publisher.Mono;
import reactor.core.scheduler.Schedulers;

/**
 * The gateway logs users in at CMA Auth over OIDC as client cma-auth. Everything but agent
 * discovery, the /authz route, health and the API docs needs a login; a request without one is
 * redirected to the authorization request for cma-auth and, after login, back to where it was.
 */
@Configuration
@EnableWebFluxSecurity
public class SecurityConfig {

    private static final String REGISTRATION_ID = "cma-auth";

    /**
     * Calls the authorization server's discovery endpoint, trusting cma.client.ssl.trust-store when
     * it is set and the JVM's default trust otherwise.
     */
    @Bean
    public RestTemplate authServerRestTemplate(final CmaTruststoreProperties truststoreProperties)
            throws GeneralSecurityException, IOException {
        if (StringUtils.isBlank(truststoreProperties.getTrustStore())) {
            return new RestTemplate();
        }
        final KeyStore trustStore = KeyStore.getInstance(
                StringUtils.defaultIfBlank(truststoreProperties.getTrustStoreType(), KeyStore.getDefaultType()));
        try (InputStream in = Files.newInputStream(Path.of(StringUtils.removeStart(truststoreProperties.getTrustStore(), "file:")))) {
            trustStore.load(in, StringUtils.defaultString(truststoreProperties.getTrustStorePassword()).toCharArray());
        }
        final TrustManagerFactory trustManagerFactory =
                TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagerFactory.init(trustStore);
        final SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(null, trustManagerFactory.getTrustManagers(), null);
        return new RestTemplate(new JdkClientHttpRequestFactory(HttpClient.newBuilder().sslContext(sslContext).build()));
    }

    @Bean
    public ClientRegistrationService clientRegistrationService(final RestTemplate authServerRestTemplate,
                                                               final CmaAuthServerProperties authServerProperties,
                                                               final CmaGatewayServerProperties gatewayServerProperties,
                                                               final CmaClientProperties clientProperties) {
        return new ClientRegistrationService(authServerRestTemplate, authServerProperties,
                gatewayServerProperties, clientProperties);
    }

    /**
     * The registration is built on first use, not at startup, so the gateway starts before the
     * authorization server is up. A successful result is kept; a failed one is tried again on the
     * next login.
     */
    @Bean
    public ReactiveClientRegistrationRepository clientRegistrationRepository(
            final ClientRegistrationService clientRegistrationService) {
        final Mono<ClientRegistration> registration = Mono.fromCallable(clientRegistrationService::createClient)
                .subscribeOn(Schedulers.boundedElastic())
                .cacheInvalidateIf(r -> false);
        return registrationId -> registration.filter(r -> r.getRegistrationId().equals(registrationId));
    }

    /**
     * Authorized clients (the user's tokens relayed to the master) are kept in the web session, so
     * they are stored with it and outlive a gateway restart.
     */
    @Bean
    public ServerOAuth2AuthorizedClientRepository authorizedClientRepository() {
        return new WebSessionServerOAuth2AuthorizedClientRepository();
    }

    @Bean
    public SecurityWebFilterChain securityWebFilterChain(final ServerHttpSecurity http,
                                                         final ReactiveClientRegistrationRepository clientRegistrationRepository,
                                                         final ServerOAuth2AuthorizedClientRepository authorizedClientRepository) {
        final OidcClientInitiatedServerLogoutSuccessHandler logoutSuccessHandler =
                new OidcClientInitiatedServerLogoutSuccessHandler(clientRegistrationRepository);
        logoutSuccessHandler.setPostLogoutRedirectUri("{baseUrl}/oauth2/authorization/" + REGISTRATION_ID);
        return http
                .authorizeExchange(exchanges -> exchanges
                        .pathMatchers("/api/agent/config", "/authz/**", "/actuator/health",
                                "/v3/api-docs/**", "/swagger-ui.html", "/swagger-ui/**", "/webjars/swagger-ui/**").permitAll()
                        .anyExchange().authenticated())
                .oauth2Login(login -> login
                        .clientRegistrationRepository(clientRegistrationRepository)
                        .authorizedClientRepository(authorizedClientRepository)
                        .authorizationRequestRepository(new MultiStateAuthorizationRequestRepository()))
                .exceptionHandling(exceptions -> exceptions
                        .authenticationEntryPoint(new RedirectServerAuthenticationEntryPoint(
                                "/oauth2/authorization/" + REGISTRATION_ID)))
                .logout(logout -> logout.logoutSuccessHandler(logoutSuccessHandler))
                // The master and the authorization server check CSRF tokens on the requests this
                // gateway passes through to them.
                .csrf(ServerHttpSecurity.CsrfSpec::disable)
                .build();
    }
}
