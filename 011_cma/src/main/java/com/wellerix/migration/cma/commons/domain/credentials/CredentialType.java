/*
 * Key category of a Credential, persisted by constant name.
 */
package com.wellerix.migration.cma.commons.domain.credentials;

public enum CredentialType {
    SERVER, SERVICE, COMMON, SSH_KEY, USER_SETTING, VAR
}
