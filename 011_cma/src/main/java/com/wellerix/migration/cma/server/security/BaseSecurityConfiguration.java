/*
 * Shared starting point for HTTP security setup in subclasses. When the ssl profile is active,
 * every request must come over a secure channel, so Spring Security redirects plain HTTP requests.
 */
package com.wellerix.migration.cma.server.security;

import com.wellerix.migration.cma.commons.security.ProfileManager;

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
