/*
 * Describes the Vault extension to the master host with a fixed id, version, name and description,
 * declares no UI and no navigation entries, and lists the Spring configuration classes to load.
 */
package com.wellerix.migration.cma.vault.master;

import com.wellerix.migration.cma.extensions.spi.CmaMasterExtension;
import com.wellerix.migration.cma.extensions.spi.UiNavEntry;
import com.wellerix.migration.cma.vault.core.VaultConfiguration;

import java.util.List;

/**
 * Master extension descriptor for the Vault extension; contributes the Vault Spring configurations.
 */
public class VaultMasterExtension implements CmaMasterExtension {

    public String getId() {
        return "vault-ext";
    }

    public String getVersion() {
        return "1.0.0";
    }

    public String getDisplayName() {
        return "Vault Extension";
    }

    public String getDescription() {
        return "Enables HashiCorp Vault integration for secure credential storage and retrieval.";
    }

    public List<UiNavEntry> getNavEntries() {
        return List.of();
    }

    public boolean hasUi() {
        return false;
    }

    /**
     * VaultMasterConfiguration adds beans only when a VaultTemplate bean exists, so listing it
     * here contributes nothing without one.
     */
    public Class<?>[] getSpringConfiguration() {
        return new Class<?>[]{
                VaultConfiguration.class,
                VaultMasterConfiguration.class
        };
    }
}
