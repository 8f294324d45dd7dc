/*
 * Static helpers that fetch real credentials from a CredentialProvider. Most come in two forms:
 * one fetches the provider bean from the Spring application context on every call, the other takes
 * the provider as an argument. Server passwords are looked up by server URL as
 * CredentialType.SERVER. SSH keys and sudo passwords are looked up by view id. Every
 * explicit-provider form rejects a null provider with IllegalArgumentException before any lookup.
 */
package com.wellerix.migration.cma.master.commons.utils;

import com.wellerix.migration.cma.master.commons.ApplicationContextProvider;
import com.wellerix.migration.cma.master.commons.credentials.CredentialProvider;
import com.wellerix.migration.cma.master.commons.domain.credentials.Credential;
import com.wellerix.migration.cma.master.commons.domain.credentials.CredentialType;

public class CredentialUtils {

    public static Credential getRealCredential(String name, CredentialType type) {
        return getRealCredential(getCredentialProvider(), name, type);
    }

    private static CredentialProvider getCredentialProvider() {
        // Not cached. The application context must be reachable here, and getBean fails if no
        // CredentialProvider bean is defined.
        return ApplicationContextProvider.getApplicationContext().getBean(CredentialProvider.class);
    }

    public static Credential getRealCredential(final CredentialProvider credentialProvider, final String name, final CredentialType type) {
        if (credentialProvider == null) {
            throw new IllegalArgumentException("Credential provider cannot be null");
        }
        return credentialProvider.getRealCredential(name, type);
    }

    public static Credential getServerPassword(String serverUrl) {
        return getServerPassword(getCredentialProvider(), serverUrl);
    }

    public static Credential getServerPassword(final CredentialProvider credentialProvider, final String serverUrl) {
        // Delegates so that the null-provider check applies here as well.
        return getRealCredential(credentialProvider, serverUrl, CredentialType.SERVER);
    }

    public static Credential getSshKey(String viewId) {
        return getSshKey(getCredentialProvider(), viewId);
    }

    public static Credential getSshKey(final CredentialProvider credentialProvider, final String viewId) {
        // Same check as getRealCredential, because this path calls the provider's SSH lookup
        // directly rather than delegating.
        if (credentialProvider == null) {
            throw new IllegalArgumentException("Credential provider cannot be null");
        }
        return credentialProvider.getRealSshCredential(viewId);
    }

    /**
     * Same null check as getRealCredential; sudo passwords are looked up by view id.
     */
    public static Credential getSudoPassword(final CredentialProvider credentialProvider, final String viewId) {
        if (credentialProvider == null) {
            throw new IllegalArgumentException("Credential provider cannot be null");
        }
        return credentialProvider.getRealSudoPasswordCredential(viewId);
    }
}
