/*
 * Builds the server's authentication and authorization setup as Spring beans. Two ordered filter
 * chains share the injected logout success handler, the DAO provider and an optional LDAP
 * provider. The first chain covers the login, logout and OAuth2 paths. The second covers the admin
 * app, actuator, H2 console and API docs. The LDAP provider is assembled once from stored provider
 * settings and is null when none is enabled, so both chains then check only internal users. The
 * session cookie and the first chain's CSRF cookie get fixed names.
 */
package com.wellerix.migration.cma.authorization.server.config;

import static com.wellerix.migration.cma.authorization.server.config.WebConfig.ADMIN_APP_BASE_HREF;

import com.wellerix.migration.cma.authorization.server.TruststoreProperties;
import com.wellerix.migration.cma.authorization.server.authentication.AuditedLogoutSuccessHandler;
import com.wellerix.migration.cma.authorization.server.config.ldap.CustomLdapSocketFactory;
import com.wellerix.migration.cma.authorization.server.federation.CmaGrantedAuthoritiesMapper;
import com.wellerix.migration.cma.authorization.server.federation.CmaOidcUserDetailsService;
import com.wellerix.migration.cma.authorization.server.federation.FederatedIdentityAuthenticationSuccessHandler;
import com.wellerix.migration.cma.authorization.server.federation.UserRepositoryOAuth2UserHandler;
import com.wellerix.migration.cma.authorization.server.web.audit.AuditService;
import com.wellerix.migration.cma.authorization.server.web.ldap_providers.LdapProvider;
import com.wellerix.migration.cma.authorization.server.web.ldap_providers.LdapProviderService;
import com.wellerix.migration.cma.authorization.server.web.roles.RoleService;
import com.wellerix.migration.cma.authorization.server.web.users.UserService;

import java.util.List;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.annotation.Order;
import org.springframework.lang.Nullable;
import org.springframework.ldap.core.support.LdapContextSource;
import org.springframework.security.authentication.dao.DaoAuthenticationProvider;
import org.springframework.security.config.Customizer;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configuration.EnableWebSecurity;
import org.springframework.security.core.authority.mapping.GrantedAuthoritiesMapper;
import org.springframework.security.core.session.SessionInformation;
import org.springframework.security.core.session.SessionRegistry;
import org.springframework.security.core.session.SessionRegistryImpl;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.crypto.factory.PasswordEncoderFactories;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.security.ldap.authentication.BindAuthenticator;
import org.springframework.security.ldap.authentication.LdapAuthenticationProvider;
import org.springframework.security.ldap.search.FilterBasedLdapUserSearch;
import org.springframework.security.ldap.userdetails.DefaultLdapAuthoritiesPopulator;
import org.springframework.security.ldap.userdetails.UserDetailsContextMapper;
import org.springframework.security.web.SecurityFilterChain;
import org.springframework.security.web.authentication.AuthenticationSuccessHandler;
import org.springframework.security.web.authentication.logout.LogoutSuccessHandler;
import org.springframework.security.web.csrf.CookieCsrfTokenRepository;
import org.springframework.security.web.csrf.CsrfTokenRequestAttributeHandler;
import org.springframework.security.web.session.HttpSessionEventPublisher;
import org.springframework.session.web.http.CookieSerializer;
import org.springframework.session.web.http.DefaultCookieSerializer;
import org.springframework.web.servlet.handler.HandlerMappingIntrospector;

/**
 * Security configurations for CMA Authorization.
 * <ul>
 *   <li>Defines which requests require authentication</li>
 *   <li>Handles authentication redirects</li>
 *   <li>Configures the UI</li>
 *   <li>Configures authentication methods</li>
 *   <li>Defines users, their passwords, and determines how passwords are stored</li>
 * </ul>
 */
@EnableWebSecurity
@Configuration
@Slf4j
public class SecurityConfig {

  /**
   * Shared by both chains; the admin chain prefixes LOGIN, ADMIN_INDEX and LOGOUT with the admin
   * base href.
   */
  public static final String LOGIN = "/login";
  public static final String LOGOUT = "/logout";
  public static final String ADMIN_INDEX = "/index.html";
  public static final String H2_CONSOLE = "/h2-console/**";
  public static final String JAVA_NAMING_LDAP_FACTORY_SOCKET = "java.naming.ldap.factory.socket";
  public static final String LDAPS_PREFIX = "ldaps://";

  /**
   * Spring Session cookie name applied in cmaAuthCookieSerializer in place of the library default
   * SESSION.
   */
  private static final String CMA_AUTH_SESSION_ID = "CMA_AUTH_SESSION";

  @Bean
  public GrantedAuthoritiesMapper grantedAuthoritiesMapper(RoleService roleService) {
    return new CmaGrantedAuthoritiesMapper(roleService);
  }

  @Bean
  public LdapAuthenticationProvider ldapAuthenticationProvider(
      LdapProviderService ldapProviderService,
      GrantedAuthoritiesMapper grantedAuthoritiesMapper,
      UserDetailsContextMapper userDetailsContextMapper,
      TruststoreProperties truststoreProperties) {

    LdapProvider ldapProvider = ldapProviderService.getLdapProviderWithRealBindPassword();

    if (ldapProvider != null && ldapProvider.isEnabled()) {
      final LdapContextSource contextSource = new LdapContextSource();
      contextSource.setUrl(ldapProvider.getUrl());
      // The user DN pattern and the search bases are relative to the base DN.
      if (StringUtils.isNotBlank(ldapProvider.getBaseDn())) {
        contextSource.setBase(ldapProvider.getBaseDn());
      }

      // Blank bind DN or password are left unset, so the context source keeps its defaults instead
      // of receiving empty strings.
      if (StringUtils.isNotBlank(ldapProvider.getBindDn())) {
        contextSource.setUserDn(ldapProvider.getBindDn());
      }

      if (StringUtils.isNotBlank(ldapProvider.getBindPassword())) {
        contextSource.setPassword(ldapProvider.getBindPassword());
      }

      // When true, read-only operations such as the user and group searches bind anonymously
      // instead of with the bind DN.
      contextSource.setAnonymousReadOnly(ldapProvider.isAnonymousReadOnly());

      if (ldapProvider.getUrl().startsWith(LDAPS_PREFIX)) {
        String truststorePath = truststoreProperties.getTrustStore();
        String truststorePassword = truststoreProperties.getTrustStorePassword();
        String truststoreType = truststoreProperties.getTrustStoreType();
        String ldapTlsProtocol = truststoreProperties.getLdapTlsProtocol();

        // The TLS protocol may be blank. A missing path, password or type only logs, leaving the
        // JVM's default SSL setup in use.
        if (StringUtils.isBlank(truststorePath) ||
            StringUtils.isBlank(truststorePassword) ||
            StringUtils.isBlank(truststoreType)) {
          LOGGER.info("Truststore path, or password, or type is blank. LDAP SSL connections may not work as expected.");
        } else {
          // Strips the first file: prefix, e.g. file:certs/ts.jks becomes certs/ts.jks.
          truststorePath = truststorePath.replaceFirst("file:", "");

          LOGGER.info("Using custom LDAP socket factory with truststore at: {}", truststorePath);
          // JNDI instantiates the socket factory from its class name, so the truststore details go
          // in through this static call before the name is put into the environment.
          CustomLdapSocketFactory.initialize(truststorePath, truststorePassword, truststoreType, ldapTlsProtocol);
          contextSource.setBaseEnvironmentProperties(
              Map.of(JAVA_NAMING_LDAP_FACTORY_SOCKET, CustomLdapSocketFactory.class.getName()));
        }
      }

      // Must follow every setter above, because it builds the connection environment from them.
      contextSource.afterPropertiesSet();

      BindAuthenticator bindAuth = new BindAuthenticator(contextSource);

      // A search is set only when both base and filter exist, e.g. filter (uid={0}) under
      // ou=people, with {0} replaced by the login name.
      if (StringUtils.isNotBlank(ldapProvider.getUserSearchDn())
          && StringUtils.isNotBlank(ldapProvider.getUserFilterDn())) {

        bindAuth.setUserSearch(new FilterBasedLdapUserSearch(ldapProvider.getUserSearchDn(),
            ldapProvider.getUserFilterDn(),
            contextSource));
      }

      if (StringUtils.isNotBlank(ldapProvider.getUserDn())) {
        // A pattern such as uid={0},ou=people is bound to directly, before any configured search.
        bindAuth.setUserDnPatterns(new String[]{ldapProvider.getUserDn()});
      }

      // Fails startup when neither a user search nor a DN pattern was set, since one is needed to
      // find the user's DN.
      bindAuth.afterPropertiesSet();

      // A null group base becomes "", which searches from the context's base DN.
      DefaultLdapAuthoritiesPopulator populator =
          new DefaultLdapAuthoritiesPopulator(contextSource,
              ldapProvider.getGroupSearchDn() == null ? "" : ldapProvider.getGroupSearchDn());

      populator.setIgnorePartialResultException(true);

      // Without a stored filter the populator keeps its default (member={0}).
      if (StringUtils.isNotBlank(ldapProvider.getGroupFilterDn())) {
        populator.setGroupSearchFilter(ldapProvider.getGroupFilterDn());
      }

      populator.setSearchSubtree(ldapProvider.isGroupSearchSubtree());

      // The bind authenticator checks the password and the populator supplies group authorities.
      // The context mapper builds the user details, and the authorities mapper translates the
      // groups through the role service.
      final LdapAuthenticationProvider provider = new LdapAuthenticationProvider(bindAuth, populator);
      provider.setUserDetailsContextMapper(userDetailsContextMapper);
      provider.setAuthoritiesMapper(grantedAuthoritiesMapper);

      return provider;
    }

    return null;
  }

  /**
   * Allows the internal repository to be queried for users and their roles.
   *
   * @param userDetailsService A {@link UserDetailsService} that acts as a repository for all the users in the CMA Auth.
   * Spring automatically provides a single configured instance into the specified method argument.
   * @return The configured {@link DaoAuthenticationProvider}
   */
  @Bean
  public DaoAuthenticationProvider daoAuthenticationProvider(UserDetailsService userDetailsService) {
    // passwordEncoder() goes through the @Configuration proxy, so the provider shares the
    // singleton encoder bean.
    final DaoAuthenticationProvider provider = new DaoAuthenticationProvider();
    provider.setUserDetailsService(userDetailsService);
    provider.setPasswordEncoder(passwordEncoder());

    return provider;
  }

  @Bean
  AuditedLogoutSuccessHandler logoutSuccessHandler(AuditService auditService) {
    return new AuditedLogoutSuccessHandler(auditService);
  }

  /**
   * Configures the {@link SecurityFilterChain} for all CMA endpoints other than Admin.
   *
   * @param http A {@link HttpSecurity} to modify which is auto-injected by Spring.
   * @param logoutSuccessHandler A {@link LogoutSuccessHandler} to use for handling logout.
   * @param cmaOidcUserDetailsService A {@link CmaOidcUserDetailsService} for retrieving external user details.
   * @param userService A {@link UserService} to use to retrieve users.
   * @param daoAuthenticationProvider A {@link DaoAuthenticationProvider} to use to perform user authentication.
   * @return The configured {@link SecurityFilterChain}.
   * @throws Exception Thrown by the {@link HttpSecurity} configuration methods.
   */
  @Order(1)
  @Bean
  public SecurityFilterChain cmaSecurityFilterChain(
      HttpSecurity http,
      LogoutSuccessHandler logoutSuccessHandler,
      CmaOidcUserDetailsService cmaOidcUserDetailsService,
      UserService userService,
      DaoAuthenticationProvider daoAuthenticationProvider,
      @Nullable LdapAuthenticationProvider ldapAuthenticationProvider) throws Exception {

    // @formatter:off
    CookieCsrfTokenRepository csrfTokenRepository = CookieCsrfTokenRepository.withHttpOnlyFalse();
    // withHttpOnlyFalse lets page scripts read the token and copy it into a header. The admin
    // chain's repository keeps the default XSRF-TOKEN name.
    csrfTokenRepository.setCookieName("CMA_AUTH_CSRF");

    CsrfTokenRequestAttributeHandler csrfRequestHandler = new CsrfTokenRequestAttributeHandler();
    // A null attribute name loads the token on every request instead of lazily. This unmasked
    // handler compares the raw cookie value.
    csrfRequestHandler.setCsrfRequestAttributeName(null);

    // Order 1 makes this chain match first, only for the login, logout and OAuth2 paths. Form and
    // OAuth2 login share /login. OIDC users load through the custom user service and finish in the
    // federated success handler. The provider manager tries DAO before LDAP, in registration
    // order.
    http
        .securityMatcher(LOGIN, LOGOUT, "/oauth2/**", "/login/oauth2/**")
        .csrf(csrf -> csrf.csrfTokenRepository(csrfTokenRepository)
            .csrfTokenRequestHandler(csrfRequestHandler))
        .authorizeHttpRequests(requests ->
            requests.requestMatchers("%s/**".formatted("/assets"), "/webjars/**").permitAll()
                .anyRequest()
                .authenticated())
        .headers(headers -> headers
            .frameOptions(frameOptions -> frameOptions.sameOrigin()))
        .formLogin(formLogin -> formLogin
            .loginPage(LOGIN)
            .permitAll()
            .failureUrl(LOGIN + "?error=loginError"))
        .oauth2Login(oauth2Login -> oauth2Login
            .loginPage(LOGIN)
            .successHandler(authenticationSuccessHandler(userService))
            .userInfoEndpoint(userInfo -> userInfo
              .oidcUserService(cmaOidcUserDetailsService)))
        .exceptionHandling(exceptions -> exceptions
                .accessDeniedHandler(new CsrfAccessDeniedHandler(LOGIN)))
        .logout(logout -> logout.
            logoutUrl(LOGOUT)
            .logoutSuccessUrl("/")
            .invalidateHttpSession(true)
            .deleteCookies()
            .logoutSuccessHandler(logoutSuccessHandler))
        .authenticationProvider(daoAuthenticationProvider);

    // Without an enabled LDAP provider at startup, only internal users can sign in here.
    if (ldapAuthenticationProvider != null) {
      http.authenticationProvider(ldapAuthenticationProvider);
    }
    // @formatter:on

    return http.build();
  }

  /**
   * Tried after the first chain, with the same providers in the same order.
   */
  @Bean
  @Order(2)
  public SecurityFilterChain adminSecurityFilterChain(
      HttpSecurity http,
      LogoutSuccessHandler logoutSuccessHandler,
      HandlerMappingIntrospector introspector,
      DaoAuthenticationProvider daoAuthenticationProvider,
      @Nullable LdapAuthenticationProvider ldapAuthenticationProvider) throws Exception {

    // @formatter:off
    final CookieCsrfTokenRepository cookieCsrfTokenRepository = CookieCsrfTokenRepository.withHttpOnlyFalse();

    final CsrfTokenRequestAttributeHandler csrfTokenRequestAttributeHandler = new CsrfTokenRequestAttributeHandler();
    csrfTokenRequestAttributeHandler.setCsrfRequestAttributeName(null);

    // With base href /admin these give /admin/login, /admin/index.html and /admin/logout.
    final String adminLoginUrl = "%s%s".formatted(ADMIN_APP_BASE_HREF, LOGIN);
    final String adminLoginIndexUrl = "%s%s".formatted(ADMIN_APP_BASE_HREF, ADMIN_INDEX);
    final String adminLogoutUrl = "%s%s".formatted(ADMIN_APP_BASE_HREF, LOGOUT);

    http
        .securityMatcher("%s/**".formatted(ADMIN_APP_BASE_HREF), "/actuator/**", H2_CONSOLE,
            "/api-docs", "/v3/api-docs/**", "/swagger-ui/**")
        .csrf(csrf -> csrf.csrfTokenRepository(cookieCsrfTokenRepository)
            .csrfTokenRequestHandler(csrfTokenRequestAttributeHandler)
            .ignoringRequestMatchers(H2_CONSOLE))
        .httpBasic(Customizer.withDefaults())
        .authorizeHttpRequests(requests -> requests
            .requestMatchers("/actuator/health").permitAll()
            .requestMatchers("/actuator/**").authenticated()
            .anyRequest().authenticated())
        .headers(headers -> headers
            .frameOptions(frameOptions -> frameOptions.sameOrigin()))
        .formLogin(formLogin -> formLogin.loginPage(adminLoginUrl)
            .permitAll()
            .loginProcessingUrl(adminLoginUrl)
            .failureUrl("%s?error=loginError".formatted(adminLoginUrl))
            .defaultSuccessUrl(ADMIN_APP_BASE_HREF))
        .exceptionHandling(exceptions -> exceptions
            .accessDeniedHandler(new CsrfAccessDeniedHandler(adminLoginUrl)))
        .sessionManagement(sessionManagement ->
            sessionManagement.invalidSessionStrategy(
                new CmaAuthApiAwareInvalidSessionStrategy(adminLoginUrl, adminLoginIndexUrl)))
        .logout(logout ->
            logout.logoutUrl(adminLogoutUrl)
                .logoutSuccessUrl(ADMIN_APP_BASE_HREF)
                .invalidateHttpSession(true)
                .deleteCookies()
                .logoutSuccessHandler(logoutSuccessHandler))
        .authenticationProvider(daoAuthenticationProvider);

    if (ldapAuthenticationProvider != null) {
      http.authenticationProvider(ldapAuthenticationProvider);
    }
    // @formatter:on

    return http.build();
  }

  private AuthenticationSuccessHandler authenticationSuccessHandler(UserService userService) {
    return new FederatedIdentityAuthenticationSuccessHandler(userRepositoryOAuth2UserHandler(userService));
  }

  @Bean
  public UserRepositoryOAuth2UserHandler userRepositoryOAuth2UserHandler(UserService userService) {
    return new UserRepositoryOAuth2UserHandler(userService);
  }

  /**
   * Keeps SessionRegistryImpl's tracking, but any lookup of a principal's sessions returns an
   * empty list.
   */
  @Bean
  public SessionRegistry sessionRegistry() {
    return new SessionRegistryImpl() {
      public List<SessionInformation> getAllSessions(Object principal, boolean includeExpiredSessions) {
        return List.of();
      }
    };
  }

  /**
   * Republishes servlet session events to Spring; SessionRegistryImpl uses the destruction events
   * to drop ended sessions.
   */
  @Bean
  public HttpSessionEventPublisher httpSessionEventPublisher() {
    return new HttpSessionEventPublisher();
  }

  /**
   * New passwords are encoded with bcrypt under a {bcrypt} prefix. Stored hashes are verified by
   * whichever {id} prefix they carry.
   */
  @Bean
  public PasswordEncoder passwordEncoder() {
    return PasswordEncoderFactories.createDelegatingPasswordEncoder();
  }

  /**
   * Spring Session writes its cookie through this serializer under CMA_AUTH_SESSION; other cookie
   * settings keep their defaults.
   */
  @Bean
  public CookieSerializer cmaAuthCookieSerializer() {
    final DefaultCookieSerializer serializer = new DefaultCookieSerializer();
    serializer.setCookieName(CMA_AUTH_SESSION_ID);

    return serializer;
  }

}
