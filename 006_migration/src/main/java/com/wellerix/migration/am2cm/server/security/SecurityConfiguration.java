/*
 * Chooses the web security setup by profile and supplies the password encoder.
 */
package com.wellerix.migration.am2cm.server.security;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;
import org.springframework.security.config.annotation.web.configuration.EnableWebSecurity;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.crypto.factory.PasswordEncoderFactories;
import org.springframework.security.crypto.password.PasswordEncoder;

@EnableWebSecurity
@Configuration
public class SecurityConfiguration {

    /**
     * The ! negates the profile, so exactly one of the two security beans below is created: basic
     * auth without openid, JWT with it.
     */
    private static final String NOT_OPENID = "!" + "openid";

    /**
     * The authenticator
     *
     * @param userDetailsService The user details service
     * @return The BasicAuthConfiguration
     */
    @Bean
    @Profile(NOT_OPENID)
    BasicAuthConfiguration basicAuthConfiguration(UserDetailsService userDetailsService) {
        return new BasicAuthConfiguration(userDetailsService);
    }

    @Bean
    @Profile("openid")
    JWTSecurityConfig jwtSecurityConfig() {
        return new JWTSecurityConfig();
    }

    /**
     * @return A delegating password encoder
     */
    @Bean
    public PasswordEncoder passwordEncoder() {
        // Encodes with the default bcrypt scheme and prefixes each hash with its scheme id in
        // braces. Matching reads that prefix to pick the encoder.
        return PasswordEncoderFactories.createDelegatingPasswordEncoder();
    }
}
