/*
 * Immutable event that carries the Credential that changed, holding the reference exactly as
 * given, null included.
 */
package com.wellerix.migration.cma.master.commons.credentials;

import com.wellerix.migration.cma.master.commons.domain.credentials.Credential;

public class CredentialChangedEvent {

    private final Credential credential;

    public CredentialChangedEvent(Credential credential) {
        this.credential = credential;
    }

    public Credential getCredential() {
        return credential;
    }
}
