package com.wellerix.migration.cma.authorization.server.config;

import com.wellerix.migration.cma.authorization.server.federation.dto.CmaPolicy;
import com.wellerix.migration.cma.authorization.server.federation.dto.CmaRole;
import com.wellerix.migration.cma.authorization.server.web.clients.JdbcRegisteredClientRepository;
import com.wellerix.migration.cma.commons.security.credentials.VaultProvider;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.nimbusds.jose.jwk.JWKSet;
import com.nimbusds.jose.jwk.RSAKey;
import com.nimbusds.jose.jwk.gen.RSAKeyGenerator;
import com.nimbusds.jose.jwk.source.ImmutableJWKSet;
import com.nimbusds.jose.jwk.source.JWKSource;
import com.nimbusds.jose.proc.SecurityContext;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.DependsOn;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.security.config.Customizer;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.core.Authentication;
import org.springframework.security.jackson2.SecurityJackson2Modules;
import org.springframework.security.oauth2.core.oidc.endpoint.OidcParameterNames;
import org.springframework.security.oauth2.jwt.JwtDecoder;
import org.springframework.security.oauth2.server.authorization.JdbcOAuth2AuthorizationConsentService;
import org.springframework.security.oauth2.server.authorization.JdbcOAuth2AuthorizationService;
import org.springframework.security.oauth2.server.authorization.OAuth2AuthorizationConsentService;
import org.springframework.security.oauth2.server.authorization.OAuth2AuthorizationService;
import org.springframework.security.oauth2.server.authorization.OAuth2TokenType;
import org.springframework.security.oauth2.server.authorization.config.annotation.web.configuration.OAuth2AuthorizationServerConfiguration;
import org.springframework.security.oauth2.server.authorization.config.annotation.web.configurers.OAuth2AuthorizationServerConfigurer;
import org.springframework.security.oauth2.server.authorization.jackson2.OAuth2AuthorizationServerJackson2Module;
import org.springframework.security.oauth2.server.authorization.settings.AuthorizationServerSettings;
import org.springframework.security.oauth2.server.authorization.token.JwtEncodingContext;
import org.springframework.security.oauth2.server.authorization.token.OAuth2TokenCustomizer;
import org.springframework.security.web.SecurityFilterChain;
import org.springframework.security.web.authentication.LoginUrlAuthenticationEntryPoint;
import org.springframework.security.web.util.matcher.MediaTypeRequestMatcher;

/**
 * The OAuth2 / OpenID Connect provider: its endpoints (authorize, token, JWK set, discovery,
 * user info, logout), the JDBC stores of clients, authorizations and consents, the signing key and
 * the claim that carries the user's roles and policies to the resource servers.
 */
@Configuration
public class AuthorizationServerConfig {

    private static final Logger LOGGER = LoggerFactory.getLogger(AuthorizationServerConfig.class);

    /**
     * Claim with the user's CmaRoles (name and policies); the master reads it from the access and ID
     * tokens.
     */
    public static final String CMA_AUTHORITIES_CLAIM = "cma_authorities";

    static final String SIGNING_KEY_VAULT_PATH = "authorization-server/signing-key";
    static final String SIGNING_KEY_KEY = "jwk";

    /**
     * Runs before the login and admin chains and only for the provider's endpoints. A browser that
     * is not logged in is sent to the login page; the user info endpoint takes bearer tokens.
     */
    @Bean
    @Order(Ordered.HIGHEST_PRECEDENCE)
    public SecurityFilterChain authorizationServerSecurityFilterChain(HttpSecurity http) throws Exception {
        OAuth2AuthorizationServerConfigurer authorizationServerConfigurer =
                OAuth2AuthorizationServerConfigurer.authorizationServer();
        http
                .securityMatcher(authorizationServerConfigurer.getEndpointsMatcher())
                .with(authorizationServerConfigurer, authorizationServer ->
                        authorizationServer.oidc(Customizer.withDefaults()))
                .authorizeHttpRequests(authorize -> authorize.anyRequest().authenticated())
                .exceptionHandling(exceptions -> exceptions.defaultAuthenticationEntryPointFor(
                        new LoginUrlAuthenticationEntryPoint(SecurityConfig.LOGIN),
                        new MediaTypeRequestMatcher(MediaType.TEXT_HTML)))
                .oauth2ResourceServer(resourceServer -> resourceServer.jwt(Customizer.withDefaults()));
        return http.build();
    }

    @Bean
    public JdbcRegisteredClientRepository registeredClientRepository(JdbcTemplate jdbcTemplate) {
        return new JdbcRegisteredClientRepository(jdbcTemplate);
    }

    /**
     * Stored authorizations keep the authenticated principal as JSON. The mapper is a copy of the
     * application's one (after JacksonMixinConfig added the CmaUser/CmaRole/CmaPolicy mixins) with
     * the security modules, whose typing and allowlist stay out of the REST responses.
     */
    @Bean
    @DependsOn("jacksonMixinConfig")
    public OAuth2AuthorizationService authorizationService(JdbcTemplate jdbcTemplate,
                                                           JdbcRegisteredClientRepository registeredClientRepository,
                                                           ObjectMapper objectMapper) {
        ObjectMapper authorizationMapper = objectMapper.copy();
        authorizationMapper.registerModules(SecurityJackson2Modules.getModules(getClass().getClassLoader()));
        authorizationMapper.registerModule(new OAuth2AuthorizationServerJackson2Module());

        JdbcOAuth2AuthorizationService.OAuth2AuthorizationRowMapper rowMapper =
                new JdbcOAuth2AuthorizationService.OAuth2AuthorizationRowMapper(registeredClientRepository);
        rowMapper.setObjectMapper(authorizationMapper);
        JdbcOAuth2AuthorizationService.OAuth2AuthorizationParametersMapper parametersMapper =
                new JdbcOAuth2AuthorizationService.OAuth2AuthorizationParametersMapper();
        parametersMapper.setObjectMapper(authorizationMapper);

        JdbcOAuth2AuthorizationService authorizationService =
                new JdbcOAuth2AuthorizationService(jdbcTemplate, registeredClientRepository);
        authorizationService.setAuthorizationRowMapper(rowMapper);
        authorizationService.setAuthorizationParametersMapper(parametersMapper);
        return authorizationService;
    }

    @Bean
    public OAuth2AuthorizationConsentService authorizationConsentService(JdbcTemplate jdbcTemplate,
                                                                         JdbcRegisteredClientRepository registeredClientRepository) {
        return new JdbcOAuth2AuthorizationConsentService(jdbcTemplate, registeredClientRepository);
    }

    /**
     * The RSA signing key lives in the credential store, so tokens stay valid across restarts; it is
     * made on the first start.
     */
    @Bean
    public JWKSource<SecurityContext> jwkSource(VaultProvider vaultProvider) {
        Object storedKey = vaultProvider.readSecret(SIGNING_KEY_VAULT_PATH).get(SIGNING_KEY_KEY);
        RSAKey rsaKey;
        try {
            if (storedKey != null) {
                rsaKey = RSAKey.parse(storedKey.toString());
            } else {
                LOGGER.info("Generating the token signing key");
                rsaKey = new RSAKeyGenerator(2048).keyID(UUID.randomUUID().toString()).generate();
                vaultProvider.writeSecret(SIGNING_KEY_VAULT_PATH, Map.of(SIGNING_KEY_KEY, rsaKey.toJSONString()));
            }
        } catch (ParseException | com.nimbusds.jose.JOSEException e) {
            throw new IllegalStateException("Cannot load the token signing key", e);
        }
        return new ImmutableJWKSet<>(new JWKSet(rsaKey));
    }

    @Bean
    public JwtDecoder jwtDecoder(JWKSource<SecurityContext> jwkSource) {
        return OAuth2AuthorizationServerConfiguration.jwtDecoder(jwkSource);
    }

    /**
     * No issuer is set: it follows the URL the server is called by (forwarded headers included), so
     * behind the gateway it is the gateway's /authz path.
     */
    @Bean
    public AuthorizationServerSettings authorizationServerSettings() {
        return AuthorizationServerSettings.builder().build();
    }

    /**
     * Adds the user's roles with their policies to access and ID tokens. Tokens of a client acting
     * for itself (client credentials) have no CmaRole and get no such claim.
     */
    @Bean
    public OAuth2TokenCustomizer<JwtEncodingContext> cmaAuthoritiesTokenCustomizer() {
        return context -> {
            boolean accessToken = OAuth2TokenType.ACCESS_TOKEN.equals(context.getTokenType());
            boolean idToken = OidcParameterNames.ID_TOKEN.equals(context.getTokenType().getValue());
            if (accessToken || idToken) {
                List<Map<String, Object>> cmaAuthorities = toCmaAuthorities(context.getPrincipal());
                if (!cmaAuthorities.isEmpty()) {
                    context.getClaims().claim(CMA_AUTHORITIES_CLAIM, cmaAuthorities);
                }
            }
        };
    }

    /**
     * Plain ArrayList and LinkedHashMap values: the claims are also stored with the authorization,
     * and only allowlisted collection types can be read back from there.
     */
    static List<Map<String, Object>> toCmaAuthorities(Authentication principal) {
        return principal.getAuthorities().stream()
                .filter(CmaRole.class::isInstance)
                .map(CmaRole.class::cast)
                .map(AuthorizationServerConfig::toClaim)
                .collect(Collectors.toCollection(ArrayList::new));
    }

    private static Map<String, Object> toClaim(CmaRole cmaRole) {
        Map<String, Object> role = new LinkedHashMap<>();
        role.put("name", cmaRole.getName());
        role.put("policies", cmaRole.getPolicies() == null ? new ArrayList<>() : cmaRole.getPolicies().stream()
                .map(AuthorizationServerConfig::toClaim)
                .collect(Collectors.toCollection(ArrayList::new)));
        return role;
    }

    private static Map<String, Object> toClaim(CmaPolicy cmaPolicy) {
        Map<String, Object> policy = new LinkedHashMap<>();
        policy.put("name", cmaPolicy.getName());
        policy.put("resource", cmaPolicy.getResource());
        policy.put("scopes", cmaPolicy.getScopes() == null ? new ArrayList<>() : new ArrayList<>(cmaPolicy.getScopes()));
        return policy;
    }
}
