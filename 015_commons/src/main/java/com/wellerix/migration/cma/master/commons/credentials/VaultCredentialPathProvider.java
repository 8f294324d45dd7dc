package com.wellerix.migration.cma.master.commons.credentials;

import com.wellerix.migration.cma.master.commons.domain.credentials.Credential;

import java.util.Optional;

/**
 * Picks a Vault path segment per agent. An empty result means the caller appends nothing.
 */
public interface VaultCredentialPathProvider {
    /**
     * Resolve the Vault path segment for the given credential and agent.
     * Returns an empty Optional when no Vault path resolution applies.
     *
     * @param credential the credential being resolved
     * @param agentName  agent name to resolve
     * @return the resolved Vault path segment, or empty when no path should be appended
     */
    Optional<String> resolveAgentVaultPath(Credential credential, String agentName);

}
