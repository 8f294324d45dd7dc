/*
 * Supplies Vault connection settings: token, address, the SSL and enablement flags, and the
 * getVaultBin value.
 */
package com.wellerix.migration.cma.commons.credentials;

public interface VaultConfigProvider {

    String VAULT_VAR_PREFIX = "secret_path_";

    String getVaultToken();

    String getVaultAddress();

    boolean isSslEnabled();

    boolean isVaultEnabled();

    String getVaultBin();

}
