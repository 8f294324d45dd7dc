package com.wellerix.utils.hms.mirror.config;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * How users sign in: hms-mirror.authentication.type is "local" (default), "ldap" or "oidc".
 */
@Data
@Component
@ConfigurationProperties(prefix = "hms-mirror.authentication")
public class AuthenticationProperties {
    private String type = "local";

    public boolean isLdapEnabled() {
        return "ldap".equalsIgnoreCase(type);
    }
}
