/*
 * Builds two Spring Security filter chains over separate path sets, both checking users through
 * CmaUserDetailsService. The first chain has the lower order and covers login, logout, agent, API,
 * docs and H2 console paths with form login and cookie-held CSRF tokens. The second covers user
 * and SSE paths with HTTP Basic and default CSRF handling. Both put an HTTPS redirect filter ahead
 * of DisableEncodeUrlFilter, so plain HTTP requests are redirected before the filters that follow
 * it run. Method security is also enabled for annotated beans.
 */
package com.wellerix.migration.cma.agent.server.config;

import com.wellerix.migration.cma.agent.server.users.CmaUserDetailsService;
import com.wellerix.migration.cma.agent.server.users.CmaUserService;
import com.wellerix.migration.cma.master.commons.security.ProfileManager;

import jakarta.servlet.DispatcherType;
import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import org.jspecify.annotations.NonNull;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.annotation.Order;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.config.Customizer;
import org.springframework.security.config.annotation.authentication.builders.AuthenticationManagerBuilder;
import org.springframework.security.config.annotation.method.configuration.EnableMethodSecurity;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.crypto.factory.PasswordEncoderFactories;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.security.web.SecurityFilterChain;
import org.springframework.security.web.csrf.CookieCsrfTokenRepository;
import org.springframework.security.web.csrf.CsrfTokenRequestAttributeHandler;
import org.springframework.security.web.session.DisableEncodeUrlFilter;
import org.springframework.web.filter.OncePerRequestFilter;

@Configuration
@EnableMethodSecurity
public class SecurityConfig {

    /**
     * These constants are used both as chain matchers and as the form-login and logout endpoints,
     * so changing one moves both.
     */
    public static final String LOGIN = "/login";
    public static final String LOGOUT = "/logout";
    public static final String H2_CONSOLE = "/h2-console/**";
    
    private final ProfileManager profileManager;

    public SecurityConfig(ProfileManager profileManager) {
        this.profileManager = profileManager;
    }


    @Bean
    UserDetailsService userDetailsService(CmaUserService userService) {
        return new CmaUserDetailsService(userService);
    }

    @Bean
    AuthenticationManager authenticationManager(HttpSecurity http,
                                                UserDetailsService userDetailsService) throws Exception {
        AuthenticationManagerBuilder auth = http.getSharedObject(AuthenticationManagerBuilder.class);
        // Calling passwordEncoder() inside this @Configuration class returns the container's bean
        // rather than a new encoder.
        auth.userDetailsService(userDetailsService).passwordEncoder(passwordEncoder());
        return auth.build();
    }

    @Bean
    public PasswordEncoder passwordEncoder() {
        // The delegating encoder picks the hash algorithm from the {id} prefix stored with each
        // password and uses its default algorithm for new hashes.
        return PasswordEncoderFactories.createDelegatingPasswordEncoder();
    }

    /**
     * With order 1, this chain is checked before the basic chain for every request.
     */
    @Order(1)
    @Bean
    SecurityFilterChain securityFilterChain(HttpSecurity http) throws Exception {

        // The CSRF cookie is readable by JavaScript, so a browser client can copy the token into
        // request headers.
        CookieCsrfTokenRepository cookieCsrfTokenRepository = CookieCsrfTokenRepository.withHttpOnlyFalse();
        CsrfTokenRequestAttributeHandler csrfTokenRequestAttributeHandler = new CsrfTokenRequestAttributeHandler();
        // A null attribute name turns off deferred token loading, so the token is resolved on each
        // request and its cookie gets written.
        csrfTokenRequestAttributeHandler.setCsrfRequestAttributeName(null);

        //@formatter:off
        http.securityMatcher(LOGIN,
                        LOGOUT,
                        "/agent/**",
                        "/api/**",
                        "/api-docs",
                        H2_CONSOLE)
                .addFilterBefore(new HttpsRedirectFilter(profileManager), DisableEncodeUrlFilter.class)
                .csrf(csrf -> csrf.csrfTokenRepository(cookieCsrfTokenRepository)
                        .csrfTokenRequestHandler(csrfTokenRequestAttributeHandler)
                        .ignoringRequestMatchers(H2_CONSOLE))
                .authorizeHttpRequests(authorizeRequests -> authorizeRequests
                        .dispatcherTypeMatchers(DispatcherType.ERROR).permitAll()
                        .requestMatchers("/actuator/health").permitAll()
                        .anyRequest().authenticated())
                .headers(h -> h
                        .frameOptions(frame -> frame.disable()))
                .formLogin(form -> form
                        .loginPage(LOGIN)
                        .permitAll())
                .logout(logout -> logout
                        .logoutUrl(LOGOUT)
                        .logoutSuccessUrl("/")
                        .invalidateHttpSession(true)
                        .deleteCookies());
        //@formatter:on

        return http.build();
    }

    /**
     * This chain uses HTTP Basic, so clients on these paths send credentials with each request
     * rather than using the login page.
     */
    @Order(2)
    @Bean
    SecurityFilterChain basicSecurityFilterChain(HttpSecurity http) throws Exception {
        //@formatter:off
        http.securityMatcher("/users/**", "/sse/**")
                .addFilterBefore(new HttpsRedirectFilter(profileManager), DisableEncodeUrlFilter.class)
                .csrf(Customizer.withDefaults())
                .authorizeHttpRequests(authorizeRequests -> authorizeRequests
                        .anyRequest().authenticated())
                .headers(h -> h
                        .frameOptions(frame -> frame.disable()))
                .httpBasic(Customizer.withDefaults());
        //@formatter:on

        return http.build();
    }

    /**
     * A new instance is created for each chain. Each reads the SSL flag on every request, so
     * toggling the profile takes effect without a restart.
     */
    static class HttpsRedirectFilter extends OncePerRequestFilter {

        private final ProfileManager profileManager;

        HttpsRedirectFilter(ProfileManager profileManager) {
            this.profileManager = profileManager;
        }

        @Override
        protected void doFilterInternal(@NonNull HttpServletRequest request,
                                        @NonNull HttpServletResponse response,
                                        @NonNull FilterChain filterChain) throws ServletException, IOException {

            // A request is redirected only when SSL is active and the request itself is not
            // secure.
            if (profileManager.isActiveSSL() && !request.isSecure()) {
                String url = request.getRequestURL().toString().replaceFirst("http://", "https://");
                String queryString = request.getQueryString();
                if (queryString != null) {
                    url += "?" + queryString;
                }
                // Returning after the redirect skips the rest of the chain, so the controller is
                // never reached on plain HTTP.
                response.sendRedirect(url);
                return;
            }

            filterChain.doFilter(request, response);
        }
    }
}
