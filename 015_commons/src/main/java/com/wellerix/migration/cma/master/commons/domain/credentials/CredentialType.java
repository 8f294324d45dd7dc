package com.wellerix.migration.cma.master.commons.domain.credentials;

/**
 * Stored by name as part of the credential key; renaming a constant breaks existing rows.
 */
public enum CredentialType {
    SERVER, // root user and password
    SERVICE, // private and public key, username and password
    COMMON, // common password for group
    SSH_KEY, // user ssh private key
    USER_SETTING, // user ldap/system setting
    VAR, // the extra variable in template.
    SUDO_PASSWORD,
    REPLICATION_MANAGER_APP,
    PLACEHOLDER
    ;
}
