/*
 * Where a credential is kept; Credential stores the constant's name.
 */
package com.wellerix.migration.cma.commons.domain.credentials;

public enum CredentialStoreType {
    DATABASE, VAULT
}
