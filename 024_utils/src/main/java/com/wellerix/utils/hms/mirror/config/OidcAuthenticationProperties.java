package com.wellerix.utils.hms.mirror.config;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

/**
 * Configuration properties for OIDC authentication.
 *
 * These settings configure the OIDC provider and mappings.
 */
@Configuration
@ConfigurationProperties(prefix = "hms-mirror.authentication.oidc")
@Data
public class OidcAuthenticationProperties {

    /**
     * OIDC provider issuer URI (e.g., https://login.microsoftonline.com/tenant-id/v2.0)
     */
    private String issuerUri;

    /**
     * OIDC client ID for application registration
     */
    private String clientId;

    /**
     * OIDC client secret for application authentication
     */
    private String clientSecret;

    /**
     * OIDC scopes to request. Common scopes: openid, profile, email
     */
    private String scopes = "openid profile email groups";

    /**
     * User group claim. When configured, users must be members of this group to login.
     * Follows the same convention as LDAP userGroupDn.
     * Leave empty to allow all authenticated users.
     */
    private String userGroup;

    /**
     * Admin group claim. Users who are members of this group will have ADMINISTRATOR role.
     * Follows the same convention as LDAP adminGroupDn.
     * If not configured, all users are treated as SUPERUSER.
     */
    private String adminGroup;

    /**
     * Enable dynamic user creation.
     * If false: Only manually-configured users can login (requires /users CRUD)
     * If true: Users are automatically created in memory on first login (no persistence)
     * Note: Manual user configuration always takes precedence over dynamic creation.
     * Default: true - automatically create users for convenience
     */
    private boolean dynamicUserCreate = true;

    /**
     * Check if OIDC authentication is properly configured
     */
    public boolean isConfigured() {
        // Null is tested before isEmpty so that unset properties do not throw. Scopes are not
        // checked, since they carry a default, and a secret of only spaces still counts as
        // present.
        return issuerUri != null && !issuerUri.isEmpty() &&
               clientId != null && !clientId.isEmpty() &&
               clientSecret != null && !clientSecret.isEmpty();
    }

    /**
     * Check if group-based access control is enabled
     */
    public boolean isGroupAccessEnabled() {
        // This trims first, so a whitespace-only group name leaves group access off and all
        // authenticated users pass.
        return userGroup != null && !userGroup.trim().isEmpty();
    }

    /**
     * Check if admin group mapping is enabled
     */
    public boolean isAdminGroupEnabled() {
        // This uses the same trimmed test as userGroup, so a blank value means no admin group
        // mapping.
        return adminGroup != null && !adminGroup.trim().isEmpty();
    }
}
