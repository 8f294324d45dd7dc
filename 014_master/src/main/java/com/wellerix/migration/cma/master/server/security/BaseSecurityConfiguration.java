/*
 * Shared HTTP setup for security configurations. When the SSL profile is active,
 * initialConfigureHttp requires a secure channel for every request, so plain HTTP requests are
 * redirected to HTTPS.
 */
package com.wellerix.migration.cma.master.server.security;

import com.wellerix.migration.cma.master.commons.security.ProfileManager;

import org.springframework.security.config.annotation.web.builders.HttpSecurity;

public abstract class BaseSecurityConfiguration {

    private final ProfileManager profileManager;

    protected BaseSecurityConfiguration(ProfileManager profileManager) {
        this.profileManager = profileManager;
    }

    protected void initialConfigureHttp(HttpSecurity http) throws Exception {
        if (profileManager.isActiveSSL()) {
            http.requiresChannel(channel -> channel.anyRequest().requiresSecure());
        }
    }
}
