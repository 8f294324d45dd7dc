/*
 * Supplies the application's PasswordEncoder bean as BCrypt, which the MCP filter uses to check
 * presented API keys against stored key hashes.
 */
package com.wellerix.utils.hms.mirror.security;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.security.crypto.password.PasswordEncoder;

@Configuration
public class PasswordEncoderConfig {

    @Bean
    public PasswordEncoder passwordEncoder() {
        return new BCryptPasswordEncoder();
    }
}
