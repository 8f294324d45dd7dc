/*
 * Sets up username/password authentication whenever the openid profile is not active. It builds an
 * AuthenticationManager backed by the UserDetailsService, plus LDAP password comparison when LDAP
 * is enabled and a provider exists. It also builds a stateless filter chain that uses HTTP Basic
 * over that manager, with the base class's SSL rule applied first.
 */
package com.wellerix.migration.cma.server.security;

import com.wellerix.migration.cma.commons.ApplicationProperties;
import com.wellerix.migration.cma.commons.security.ProfileManager;
import com.wellerix.migration.cma.commons.security.UserId;
import com.wellerix.migration.cma.server.security.ldap.LdapProvider;
import com.wellerix.migration.cma.server.security.ldap.LdapProviderNotFoundException;
import com.wellerix.migration.cma.server.security.ldap.LdapProviderService;

import jakarta.servlet.DispatcherType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;
import org.springframework.ldap.core.support.LdapContextSource;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.config.Customizer;
import org.springframework.security.config.annotation.authentication.builders.AuthenticationManagerBuilder;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configurers.AbstractHttpConfigurer;
import org.springframework.security.config.annotation.web.configurers.HeadersConfigurer;
import org.springframework.security.config.http.SessionCreationPolicy;
import org.springframework.security.core.authority.mapping.GrantedAuthoritiesMapper;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.ldap.userdetails.UserDetailsContextMapper;
import org.springframework.security.web.SecurityFilterChain;
import org.springframework.security.web.util.matcher.AntPathRequestMatcher;

/**
 * Configuration for username/password based authentication
 */
@Profile("!openid")
@Configuration
public class BasicAuthConfiguration extends BaseSecurityConfiguration {
  private static final Logger LOGGER = LoggerFactory.getLogger(BasicAuthConfiguration.class);

  /**
   * Fixed identities for the built-in admin and migrator accounts; each sets only the username.
   */
  public static final UserId DEFAULT_ADMIN_USER_ID =
      UserId.builder().username("admin").build();
  public static final UserId DEFAULT_MIGRATOR_USER_ID =
      UserId.builder().username("migrator").build();

  public BasicAuthConfiguration(ProfileManager profileManager) {
    super(profileManager);
  }

  /**
   * Builds the manager from the builder shared through HttpSecurity. The user details service is
   * always registered. LDAP is added as a second provider only when it is enabled in the
   * application properties and the provider lookup succeeds.
   */
  @Bean
  public AuthenticationManager authenticationManager(HttpSecurity http,
      UserDetailsService userDetailsService,
      LdapProviderService ldapProviderService,
      LdapContextSource contextSource,
      GrantedAuthoritiesMapper grantedAuthoritiesMapper,
      UserDetailsContextMapper userDetailsContextMapper,
      ApplicationProperties applicationProperties) throws Exception {

    AuthenticationManagerBuilder auth = http.getSharedObject(AuthenticationManagerBuilder.class);

    auth.userDetailsService(userDetailsService);

    if (applicationProperties.getLdap().isEnabled()) {
      // A missing LDAP provider is not fatal: it is logged at info level, and the manager falls
      // back to user details alone.
      try {
        LdapProvider ldapProvider = ldapProviderService.getLdapProvider();

        // Users are located by DN pattern, and groups are searched under the provider's base DN
        // with its filter, optionally in subtrees. The password is checked by comparing it against
        // the provider's stored attribute rather than by binding as the user.
        auth.ldapAuthentication()
            .contextSource(contextSource)
            .authoritiesMapper(grantedAuthoritiesMapper)
            .userDetailsContextMapper(userDetailsContextMapper)
            .userDnPatterns(ldapProvider.getUserDn())
            .groupSearchBase(ldapProvider.getGroupSearchDn())
            .groupSearchFilter(ldapProvider.getGroupFilterDn())
            .groupSearchSubtree(ldapProvider.isGroupSearchSubtree())
            .passwordCompare()
              .passwordAttribute(ldapProvider.getPasswordAttribute());

      } catch (LdapProviderNotFoundException e) {
        LOGGER.info("Ldap authentication is not configured due to a missing ldap provider!");
      }
    }

    return auth.build();
  }

  /**
   * No session is created, so credentials travel with every request via HTTP Basic, and CSRF
   * protection is off. Error dispatches, the root, the H2 console, the auth and api info
   * endpoints, and static assets matched by file extension are public; everything else needs
   * authentication. Frame options are disabled so the app's pages can be shown inside frames.
   */
  @Bean
  public SecurityFilterChain filterChain(HttpSecurity http, AuthenticationManager authenticationManager)
      throws Exception {
    super.initialConfigureHttp(http);

    http
        .sessionManagement(management -> management.sessionCreationPolicy(SessionCreationPolicy.STATELESS))
        .csrf(AbstractHttpConfigurer::disable)
        .authorizeHttpRequests(requests -> requests
          .dispatcherTypeMatchers(DispatcherType.ERROR).permitAll()
          .requestMatchers("/",
              "/h2-console/**",
              "/auth/info",
              "/api/hello",
              "/api/info")
            .permitAll()
          .requestMatchers(AntPathRequestMatcher.antMatcher("/**/*.{js,html,css,svg,png,ico}"))
            .permitAll()
          .anyRequest().authenticated()
        )
        .headers(headers -> headers.frameOptions(HeadersConfigurer.FrameOptionsConfig::disable))
        .httpBasic(Customizer.withDefaults())
        .authenticationManager(authenticationManager)
    ;

    return http.build();
  }
}
