/*
 * Configures username and password security for every profile except openid. The
 * authenticationManager bean combines the application's user details service with LDAP
 * password-compare authentication when LDAP is enabled and a provider exists. The filterChain bean
 * builds a stateless chain that opens a fixed set of public URLs and static assets and requires
 * authentication for everything else. It reads credentials from HTTP Basic headers and checks them
 * with that manager. filterChain receives the manager as a parameter, so Spring builds the manager
 * first.
 */
package com.wellerix.migration.cma.master.server.security;

import com.wellerix.migration.cma.master.commons.ApplicationProperties;
import com.wellerix.migration.cma.master.commons.security.ProfileManager;
import com.wellerix.migration.cma.master.commons.security.UserId;
import com.wellerix.migration.cma.master.server.security.ldap.LdapProvider;
import com.wellerix.migration.cma.master.server.security.ldap.LdapProviderNotFoundException;
import com.wellerix.migration.cma.master.server.security.ldap.LdapProviderService;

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
import org.springframework.security.config.http.SessionCreationPolicy;
import org.springframework.security.core.authority.mapping.GrantedAuthoritiesMapper;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.ldap.userdetails.UserDetailsContextMapper;
import org.springframework.security.web.SecurityFilterChain;
import org.springframework.security.web.servlet.util.matcher.PathPatternRequestMatcher;

@Profile("!openid")
@Configuration
public class BasicAuthConfiguration extends BaseSecurityConfiguration {

    private static final Logger LOGGER = LoggerFactory.getLogger(BasicAuthConfiguration.class);

    public static final UserId DEFAULT_ADMIN_USER_ID = UserId.builder().username("admin").build();
    public static final UserId DEFAULT_MIGRATOR_USER_ID = UserId.builder().username("migrator").build();


    /**
     * Passes the profile manager to the base class so initialConfigureHttp can check whether the
     * SSL profile is active.
     */
    public BasicAuthConfiguration(ProfileManager profileManager) {
        super(profileManager);

    }

    @Bean
    public AuthenticationManager authenticationManager(HttpSecurity http, UserDetailsService userDetailsService,
                                                       LdapProviderService ldapProviderService, LdapContextSource contextSource,
                                                       GrantedAuthoritiesMapper grantedAuthoritiesMapper,
                                                       UserDetailsContextMapper userDetailsContextMapper,
                                                       ApplicationProperties applicationProperties) throws Exception {

        // Uses the builder shared on this HttpSecurity, so providers added here end up in the
        // manager returned by auth.build(). The user-details provider is registered first, and the
        // resulting manager tries providers in registration order.
        AuthenticationManagerBuilder auth = http.getSharedObject(AuthenticationManagerBuilder.class);
        auth.userDetailsService(userDetailsService);

        // With LDAP disabled, the manager holds only the user-details provider.
        if (applicationProperties.getLdap().isEnabled()) {
            try {
                // If this throws LdapProviderNotFoundException, the catch below logs it and the
                // manager is built without LDAP, so startup continues.
                LdapProvider ldapProvider = ldapProviderService.getLdapProvider();
                // Finds users through the provider's DN pattern and loads group authorities with
                // its group search settings, mapped through grantedAuthoritiesMapper. The password
                // is checked by comparing it with the configured attribute on the directory entry,
                // not by binding as the user.
                auth.ldapAuthentication()
                        .contextSource(contextSource)
                        .authoritiesMapper(grantedAuthoritiesMapper)
                        .userDetailsContextMapper(userDetailsContextMapper)
                        .userDnPatterns(ldapProvider.getUserDn())
                        .groupSearchBase(ldapProvider.getGroupSearchDn())
                        .groupSearchFilter(ldapProvider.getGroupFilterDn())
                        .groupSearchSubtree(ldapProvider.isGroupSearchSubtree())
                        .passwordCompare().passwordAttribute(ldapProvider.getPasswordAttribute());
            } catch (LdapProviderNotFoundException e) {
                LOGGER.info("Ldap authentication is not configured due to a missing ldap provider!");
            }

        }
        return auth.build();
    }

    @Bean
    public SecurityFilterChain filterChain(HttpSecurity http,
                                           AuthenticationManager authenticationManager
    ) throws Exception {
        // Adds the base class's secure-channel rule to this HttpSecurity before the rest of the
        // chain is set up.
        super.initialConfigureHttp(http);

        http.sessionManagement(management -> management.sessionCreationPolicy(SessionCreationPolicy.STATELESS))
                .csrf(AbstractHttpConfigurer::disable)
                .authorizeHttpRequests(requests -> requests
                        .dispatcherTypeMatchers(DispatcherType.ERROR)
                        .permitAll()
                        .requestMatchers(
                                "/",
                                "/auth/info",
                                "/api/hello",
                                "/api/info",
                                "/actuator/health",
                                "/api/openapi.json",
                                "/api/grpc/certificate"
                        ).permitAll()
                        .requestMatchers(
                                PathPatternRequestMatcher.withDefaults()
                                        .matcher("/api/extensions/*/ui/**")
                        ).permitAll()
                        .requestMatchers(
                                "/**/*.js",
                                "/**/*.html",
                                "/**/*.css",
                                "/**/*.svg",
                                "/**/*.png",
                                "/**/*.ico"
                        ).permitAll()
                        .requestMatchers(
                                PathPatternRequestMatcher.withDefaults()
                                        .matcher("/actuator/**")
                        ).authenticated()
                        .anyRequest().authenticated()
                )
                .headers(headers -> headers
                        .frameOptions(frameOptions ->
                                frameOptions.disable()))
                .httpBasic(Customizer.withDefaults())
                .authenticationManager(authenticationManager);
        // Builds the chain from every setting above, including the secure-channel rule added by
        // the base class.
        return http.build();
    }
}
