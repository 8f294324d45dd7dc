/*
 * Signals a missing credential through the shared NotFoundException type, with either a fixed
 * message or one that includes the key.
 */
package com.wellerix.migration.cma.core.credentials;

import com.wellerix.migration.cma.commons.domain.credentials.CredentialPK;
import com.wellerix.migration.cma.commons.exceptions.NotFoundException;

public class CredentialNotFoundException extends NotFoundException {

    public CredentialNotFoundException() {
        super("Credential not found!!");
    }

    public CredentialNotFoundException(CredentialPK credentialId) {
        // The key appears through its toString, so a null key shows as "null".
        super("Credential not found with id %s!!".formatted(credentialId));
    }
}
