/*
 * Reports which profiles are active, with constants naming the profiles that callers test for.
 */
package com.wellerix.migration.cma.commons.security;

public interface ProfileManager {

    String OPENID = "openid";
    String POSTGRES = "postgres";
    String SSL = "ssl";
    String VAULT = "vault";
    String LOGGING_REST_API = "logging-rest-api";

    String EMBEDDED_LDAP = "embedded-ldap";

    String[] getActiveProfiles();
    boolean isActiveOpenid();
    boolean isActiveProfile(String profile);
    boolean isActivePostgres();
    boolean isActiveSSL();
    boolean isActiveVault();
    /**
     * Derived by negation: the logging REST API counts as disabled unless the "logging-rest-api"
     * profile is active.
     */
    default boolean isDisabledLoggingRestApi() {
        return !isActiveProfile(LOGGING_REST_API);
    }
}
