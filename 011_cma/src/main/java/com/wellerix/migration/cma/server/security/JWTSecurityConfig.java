/*
 * Configures security for the openid profile. Browser login goes through OAuth2/OIDC, with
 * authorities from the shared mapper, and bearer JWTs are accepted as a resource server with roles
 * taken from the token's client roles. Three info endpoints are public and everything else needs
 * authentication. CSRF stays on with its token in a cookie, and logout ends the local session
 * before handing off to the identity provider's logout.
 */
package com.wellerix.migration.cma.server.security;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;
import org.springframework.security.config.Customizer;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.core.authority.mapping.GrantedAuthoritiesMapper;
import org.springframework.security.oauth2.client.oidc.web.logout.OidcClientInitiatedLogoutSuccessHandler;
import org.springframework.security.oauth2.client.registration.ClientRegistrationRepository;
import org.springframework.security.oauth2.client.web.OAuth2LoginAuthenticationFilter;
import org.springframework.security.web.SecurityFilterChain;
import org.springframework.security.web.csrf.CookieCsrfTokenRepository;
import org.springframework.security.web.util.matcher.AntPathRequestMatcher;

@Profile("openid")
@Configuration
public class JWTSecurityConfig {
  private final ClientRegistrationRepository clientRegistrationRepository;
  private final GrantedAuthoritiesMapper userAuthoritiesMapper;

  public JWTSecurityConfig(ClientRegistrationRepository clientRegistrationRepository,
      GrantedAuthoritiesMapper userAuthoritiesMapper) {
    this.clientRegistrationRepository = clientRegistrationRepository;
    this.userAuthoritiesMapper = userAuthoritiesMapper;
  }

  @Bean
  public SecurityFilterChain filterChain(HttpSecurity http) throws Exception {
    return http
        .authorizeHttpRequests(requests -> requests
            .requestMatchers("/auth/info",
                "/api/hello",
                "/api/info")
              .permitAll()
            .anyRequest()
              .authenticated()
        )
        // We enable CSRF!
        .csrf(csrf -> csrf.csrfTokenRepository(CookieCsrfTokenRepository.withHttpOnlyFalse())
            .csrfTokenRequestHandler(new SpaCsrfTokenRequestHandler())
        )
        .logout(logout -> logout.logoutSuccessHandler(oidcLogoutSuccessHandler())
            .logoutRequestMatcher(new AntPathRequestMatcher("/logout"))
            .invalidateHttpSession(true)
            .clearAuthentication(true)
            .deleteCookies("JSESSIONID")
        )
        .oauth2Login(
            login -> login.userInfoEndpoint(
                userInfoEndpoint -> userInfoEndpoint.userAuthoritiesMapper(userAuthoritiesMapper)
            )
        )
        .oauth2Client(Customizer.withDefaults())
        // Set up oauth2 resource server
        .oauth2ResourceServer(oauth2 ->
            oauth2
                .jwt(jwtConfigurer -> jwtConfigurer
                    .jwtAuthenticationConverter(customJwtAuthenticationConverter())
                )
        )
        .addFilterAfter(new CsrfCookieFilter(), OAuth2LoginAuthenticationFilter.class)
        .build();
  }

  private OidcClientInitiatedLogoutSuccessHandler oidcLogoutSuccessHandler() {
    return new OidcClientInitiatedLogoutSuccessHandler(this.clientRegistrationRepository);
  }

  /**
   * This is Spring's own JwtAuthenticationConverter, with its authorities step replaced by this
   * package's class of the same name, hence the fully qualified names. Tokens therefore get
   * ROLE_-prefixed client roles instead of Spring's default scope-based authorities.
   */
  @Bean
  public org.springframework.security.oauth2.server.resource.authentication.JwtAuthenticationConverter customJwtAuthenticationConverter() {
    org.springframework.security.oauth2.server.resource.authentication.JwtAuthenticationConverter converter = new org.springframework.security.oauth2.server.resource.authentication.JwtAuthenticationConverter();
    converter.setJwtGrantedAuthoritiesConverter(new JwtAuthenticationConverter());
    return converter;
  }
}
