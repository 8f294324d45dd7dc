package com.wellerix.migration.cma.master.commons.credentials;

/**
 * Vault configuration and token generation.
 * Provides configuration and short-lived Vault tokens.
 */
public interface VaultConfigProvider {

    /**
     * The prefix to look for into the credential value to understand if the credential
     * is a Vault variable or not.
     */
    String VAULT_VAR_PREFIX = "secret_path_";

    /**
     * Address that tokens from generateShortLivedVaultToken are used against.
     */
    String getVaultAddress();

    /**
     * Generates a short-lived Vault token.
     *
     * @return A Vault token.
     */
    String generateShortLivedVaultToken();

    /**
     * Whether that address is reached over SSL.
     */
    boolean isSslEnabled();

    boolean isVaultEnabled();

    String getVaultBin();
}
