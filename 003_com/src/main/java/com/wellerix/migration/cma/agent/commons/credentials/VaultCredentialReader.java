/*
 * Declares one lookup that resolves a credential from a provider id and three path strings, as an
 * Optional that may be empty.
 */
package com.wellerix.migration.cma.agent.commons.credentials;

import com.wellerix.migration.cma.master.commons.domain.credentials.Credential;

import java.util.Optional;

public interface VaultCredentialReader {
    Optional<Credential> read(String providerId,
                              String credKvPath,
                              String userCredPath,
                              String systemCredPath);
}
