/*
 * Reports which runtime profiles are active, with constants for the profile strings and shortcut
 * checks for OpenID, database type, SSL and Vault.
 */
package com.wellerix.migration.cma.master.commons.security;

import com.wellerix.migration.cma.master.commons.db.DatabaseType;

public interface ProfileManager {
    String OPENID = "openid";
    String POSTGRES = "postgres";
    String MYSQL = "mysql";
    String SSL = "ssl";
    String VAULT = "vault";
    String LOGGING_REST_API = "logging-rest-api";
    String EMBEDDED_LDAP = "embedded-ldap";

    String[] getActiveProfiles();

    boolean isActiveOpenid();

    boolean isActiveProfile(String profile);

    DatabaseType getActiveDatabaseType();

    boolean isActiveSSL();

    boolean isActiveVault();

    /**
     * Derived only from isActiveProfile, so the logging REST API counts as disabled unless that
     * exact profile string is active.
     */
    default boolean isDisabledLoggingRestApi() {
        return !isActiveProfile(LOGGING_REST_API);
    }
}
