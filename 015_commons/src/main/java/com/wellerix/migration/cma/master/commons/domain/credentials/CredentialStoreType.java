/*
 * Kinds of store that can hold a credential's keys.
 */
package com.wellerix.migration.cma.master.commons.domain.credentials;

public enum CredentialStoreType {
    INTERNAL_KEYSTORE,
    VAULT,
    PLAINTEXT,
}
