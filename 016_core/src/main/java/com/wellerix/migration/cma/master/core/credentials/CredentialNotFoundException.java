/*
 * Not-found error for credentials, with either a fixed message or one embedding the key through
 * its string form, so the key's toString decides that text.
 */
package com.wellerix.migration.cma.master.core.credentials;

import com.wellerix.migration.cma.master.commons.domain.credentials.CredentialPK;
import com.wellerix.migration.cma.master.commons.exceptions.NotFoundException;

public class CredentialNotFoundException extends NotFoundException {

    public CredentialNotFoundException() {
        super("Credential not found!!");
    }

    public CredentialNotFoundException(CredentialPK credentialId) {
        super("Credential not found with id %s!!".formatted(credentialId));
    }

}
