/*
 * Under the "openid" profile, sets up the HTTP filter chain as an OAuth2 resource server that
 * authenticates requests with JWT bearer tokens, and supplies the decoder and authentication
 * converter that the chain's default JWT configuration picks up from the context. The decoder
 * fetches signing keys from the configured JWK set URI. It uses the "cma" SSL bundle when one
 * exists and checks only issuer and timestamps. The converter builds each token's authorities from
 * its cma_authorities claim.
 */
package com.wellerix.migration.cma.master.server.security;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.ssl.NoSuchSslBundleException;
import org.springframework.boot.ssl.SslBundles;
import org.springframework.boot.web.client.RestTemplateBuilder;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;
import org.springframework.security.config.Customizer;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.oauth2.core.DelegatingOAuth2TokenValidator;
import org.springframework.security.oauth2.jwt.JwtDecoder;
import org.springframework.security.oauth2.jwt.JwtIssuerValidator;
import org.springframework.security.oauth2.jwt.JwtTimestampValidator;
import org.springframework.security.oauth2.jwt.NimbusJwtDecoder;
import org.springframework.security.oauth2.server.resource.authentication.JwtAuthenticationConverter;
import org.springframework.security.web.SecurityFilterChain;
import org.springframework.security.web.csrf.CookieCsrfTokenRepository;
import org.springframework.security.web.csrf.CsrfTokenRequestAttributeHandler;
import org.springframework.security.web.servlet.util.matcher.PathPatternRequestMatcher;
import org.springframework.security.web.util.matcher.RegexRequestMatcher;
import org.springframework.web.client.RestOperations;

@Profile("openid")
@Configuration
public class JWTSecurityConfig {
  private static final Logger LOGGER = LoggerFactory.getLogger(JWTSecurityConfig.class);
  private final String issuerUri;
  private final String jwkSetUri;

  /**
   * The JWK set property has an empty default, so startup does not fail when it is absent; the
   * value is handed unchanged to the decoder builder.
   */
  JWTSecurityConfig(
      @Value("${spring.security.oauth2.resourceserver.jwt.issuer-uri}") String issuerUri,
      @Value("${spring.security.oauth2.resourceserver.jwt.jwk-set-uri:}") String jwkSetUri) {
    this.issuerUri = issuerUri;
    this.jwkSetUri = jwkSetUri;
  }

  @Bean
  public SecurityFilterChain filterChain(HttpSecurity http) throws Exception {
    // The cookie is readable by browser scripts, so a client can copy the token from the
    // XSRF-TOKEN cookie into a request header.
    CookieCsrfTokenRepository cookieCsrfTokenRepository =
            CookieCsrfTokenRepository.withHttpOnlyFalse();
    CsrfTokenRequestAttributeHandler csrfTokenRequestAttributeHandler =
        // Pass `null` to allow sending tokens in the header
        new CsrfTokenRequestAttributeHandler();
    // A null attribute name turns off deferred loading, so the token is resolved on every request
    // and the cookie is written even if nothing reads it.
    csrfTokenRequestAttributeHandler.setCsrfRequestAttributeName(null);
    // Matchers are tried in order and the first match wins, so the public paths must stay above
    // the catch-all; for example "/app/main.js?v=3" matches the static-asset regex and needs no
    // token.
    return http.csrf(csrf -> csrf
            .csrfTokenRepository(cookieCsrfTokenRepository)
            .csrfTokenRequestHandler(csrfTokenRequestAttributeHandler)
            .ignoringRequestMatchers("/h2-console/**")
        )
        .authorizeHttpRequests(requests -> requests
            .requestMatchers("/", "/auth/info", "/api/hello", "/api/info", "/actuator/health", "/api/openapi.json", "/api/grpc/certificate").permitAll()
            .requestMatchers(PathPatternRequestMatcher.withDefaults().matcher("/api/extensions/*/ui/**")).permitAll() // allow any extension assets
            .requestMatchers(new RegexRequestMatcher("[^?]*\\.(js|html|css|svg|png|ico)(\\?.*)?", null)).permitAll() // allow static assets
            .requestMatchers(PathPatternRequestMatcher.withDefaults().matcher("/actuator/**")).authenticated()
            .anyRequest().authenticated())
        .headers(headers -> headers.frameOptions(frameOptions -> frameOptions.disable()))
        .oauth2ResourceServer(oauth2 -> oauth2.jwt(Customizer.withDefaults()))
        .build();
  }

  /**
   * Replaces the default scope-based authority mapping, so authorities come only from the
   * cma_authorities claim.
   */
  @Bean
  public JwtAuthenticationConverter jwtAuthenticationConverter(ObjectMapper objectMapper) {
    var converter = new JwtAuthenticationConverter();
    converter.setJwtGrantedAuthoritiesConverter(new JwtGrantedAuthoritiesConverter(objectMapper));
    return converter;
  }

  @Bean
  public JwtDecoder jwtDecoder(RestTemplateBuilder restTemplateBuilder, SslBundles sslBundles) {
    String sslBundleName = "cma";
    // Keys come from the explicit JWK set URI rather than being discovered through the issuer.
    NimbusJwtDecoder.JwkSetUriJwtDecoderBuilder builder = NimbusJwtDecoder.withJwkSetUri(jwkSetUri);
    try {
      // If the bundle lookup fails, the builder keeps its default RestOperations and the failure
      // is only logged at debug level.
      RestOperations rest = restTemplateBuilder.sslBundle(sslBundles.getBundle(sslBundleName)).build();
      builder.restOperations(rest);
    } catch (NoSuchSslBundleException ex) {
      // use default settings
      LOGGER.debug("No ssl bundle was found with name '{}'", sslBundleName);
    }

    // A token passes when its iss claim equals issuerUri and its exp and nbf are within the
    // timestamp validator's clock skew.
    NimbusJwtDecoder jwtDecoder = builder.build();
    // don't use default validators
    jwtDecoder.setJwtValidator(new DelegatingOAuth2TokenValidator<>(
        new JwtIssuerValidator(issuerUri),
        new JwtTimestampValidator()
    ));
    return jwtDecoder;
  }
}
