package com.wellerix.utils.hms.mirror.config;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

/**
 * Configuration properties for LDAP authentication.
 *
 * These settings configure the LDAP connection and mappings.
 */
@Configuration
@ConfigurationProperties(prefix = "hms-mirror.authentication.ldap")
@Data
public class LdapAuthenticationProperties {

    /**
     * LDAP server URL (e.g., ldap://ldap.example.com:389 or ldaps://ldap.example.com:636)
     */
    private String url;

    /**
     * Bind DN for LDAP bind operations
     */
    private String bindDn;

    /**
     * Bind password for LDAP bind operations
     */
    private String bindPassword;

    /**
     * Base DN for user searches (e.g., ou=users,dc=example,dc=com)
     */
    private String userSearchBase;

    /**
     * LDAP filter pattern for user lookups.
     * Use {0} as placeholder for username.
     * Default: (&(objectClass=person)(uid={0}))
     */
    private String userSearchFilter = "(&(objectClass=person)(uid={0}))";

    /**
     * Username attribute name. Default is 'uid', but can be 'cn', 'sAMAccountName', etc.
     * This is used for username extraction and mapping.
     */
    private String usernameAttribute = "uid";

    /**
     * Connection timeout in milliseconds. Default: 5000 (5 seconds)
     */
    private int connectTimeout = 5000;

    /**
     * Read timeout in milliseconds. Default: 10000 (10 seconds)
     */
    private int readTimeout = 10000;

    /**
     * Enable SSL/StartTLS for secure communications.
     * Set to false for plain ldap:// connections
     */
    private boolean useSsl = false;

    /**
     * Use StartTLS instead of ldaps:// (ignored if useSsl is false)
     */
    private boolean useStartTls = false;

    /**
     * Skip SSL certificate validation (for development/testing only)
     * WARNING: Do not use in production
     */
    private boolean skipSslVerification = false;

    /**
     * User group DN. When configured, users must be members of this group to login.
     * Example: cn=mirror_user,ou=groups,dc=example,dc=com
     * Leave empty to allow all authenticated users.
     */
    private String userGroupDn;

    /**
     * Admin group DN. Users who are members of this group will have ADMINISTRATOR role.
     * Example: cn=mirror_administrator,ou=groups,dc=example,dc=com
     * If not configured, all users are treated as SUPERUSER.
     */
    private String adminGroupDn;

    /**
     * Enable dynamic user creation.
     * If false: Only manually-configured users can login (requires /mirror/users CRUD)
     * If true: Users are automatically created in memory on first login (no persistence)
     * Note: Manual user configuration always takes precedence over dynamic creation.
     * Default: false - requires explicit user configuration
     */
    private boolean dynamicUserCreate = false;

    /**
     * Check if LDAP authentication is properly configured
     */
    public boolean isConfigured() {
        // Each null test must come before isEmpty, because properties that are never bound stay
        // null and the short-circuit keeps isEmpty from throwing. Only presence is tested here. A
        // value of only spaces passes, and the timeouts, SSL flags and group DNs play no part. The
        // search filter has a default, so it fails this check only when it is explicitly set to
        // null or empty.
        return url != null && !url.isEmpty() &&
               bindDn != null && !bindDn.isEmpty() &&
               bindPassword != null && !bindPassword.isEmpty() &&
               userSearchBase != null && !userSearchBase.isEmpty() &&
               userSearchFilter != null && !userSearchFilter.isEmpty();
    }

    /**
     * Check if group-based access control is enabled
     */
    public boolean isGroupAccessEnabled() {
        // Unlike isConfigured, this trims first. A DN of only spaces leaves group access off, so
        // it behaves as if unset and every authenticated user passes.
        return userGroupDn != null && !userGroupDn.trim().isEmpty();
    }

    /**
     * Check if admin group mapping is enabled
     */
    public boolean isAdminGroupEnabled() {
        // This uses the same trimmed test as the user group, so a blank or whitespace-only DN
        // means no admin group mapping.
        return adminGroupDn != null && !adminGroupDn.trim().isEmpty();
    }
}
