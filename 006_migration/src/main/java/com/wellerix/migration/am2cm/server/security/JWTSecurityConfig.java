/*
 * Sets the HTTP rules used under the openid profile. Three info paths are open to all, and every
 * other request needs a login. That login can come from an OAuth2 browser login or from a JWT
 * bearer token checked by the resource server support.
 */
package com.wellerix.migration.am2cm.server.security;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configuration.WebSecurityConfigurerAdapter;
import org.springframework.security.oauth2.client.oidc.web.logout.OidcClientInitiatedLogoutSuccessHandler;
import org.springframework.security.oauth2.client.registration.ClientRegistrationRepository;
import org.springframework.security.web.csrf.CookieCsrfTokenRepository;
import org.springframework.security.web.util.matcher.AntPathRequestMatcher;

/**
 * Configuration for securing the application with JWT Tokens
 */
public class JWTSecurityConfig extends WebSecurityConfigurerAdapter {

    @Autowired
    ClientRegistrationRepository clientRegistrationRepository;


    @Override
    protected void configure(HttpSecurity http) throws Exception {
        // The CSRF token lives in a cookie that scripts can read, so a browser client can echo it
        // in a header. The logout matcher names no method, so a request to /logout with any method
        // invalidates the session, clears the JSESSIONID cookie and then hands off to the OIDC
        // handler.
        http.authorizeRequests()
                .antMatchers("/auth/info", "/api/hello", "/api/info")
                .permitAll()
                .anyRequest().authenticated()
                .and()
                .csrf().csrfTokenRepository(CookieCsrfTokenRepository.withHttpOnlyFalse())
                .and()
                .logout().logoutSuccessHandler(oidcLogoutSuccessHandler())
                .logoutRequestMatcher(new AntPathRequestMatcher("/logout"))
                .invalidateHttpSession(true)
                .clearAuthentication(true)
                .deleteCookies("JSESSIONID")
                .and()
                .oauth2Login()
                .and()
                .oauth2Client()
                .and()
                .oauth2ResourceServer(configurer -> configurer.jwt());
    }

    /**
     * The handler needs the autowired repository, which is filled because SecurityConfiguration
     * creates this class as a Spring bean. It redirects to the provider's end-session endpoint
     * when the registration lists one.
     */
    private OidcClientInitiatedLogoutSuccessHandler oidcLogoutSuccessHandler() {
        OidcClientInitiatedLogoutSuccessHandler successHandler =
                new OidcClientInitiatedLogoutSuccessHandler(clientRegistrationRepository);

        return successHandler;
    }
}
