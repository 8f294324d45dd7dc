/*
 * Supplies the master's settings to the shared extension class loader initializer: where the
 * extensions directory is, that only CmaMasterExtension providers are loaded, and that
 * subdirectories are scanned.
 */
package com.wellerix.migration.cma.master.extension;

import com.wellerix.migration.cma.extensions.loader.spring.ExtensionClassLoaderInitializer;
import com.wellerix.migration.cma.extensions.spi.CmaMasterExtension;

import org.springframework.core.env.ConfigurableEnvironment;

/**
 * Master-specific {@link ExtensionClassLoaderInitializer} that loads
 * {@link CmaMasterExtension} instances from {@code cma.extensions-dir}.
 */
public class MasterExtensionClassLoaderInitializer extends ExtensionClassLoaderInitializer {

    @Override
    protected String getExtensionsDir(ConfigurableEnvironment env) {
        // Resolution order: a non-blank cma.extensions-dir wins; otherwise a non-blank cma.home
        // gives home + "/extensions" (e.g. "/opt/cma/extensions"); otherwise null.
        String dir = env.getProperty("cma.extensions-dir");
        if (dir == null || dir.isBlank()) {
            String home = env.getProperty("cma.home", "");
            dir = home.isBlank() ? null : home + "/extensions";
        }
        return dir;
    }

    @Override
    protected Class<?> getSpiFilterClass() {
        return CmaMasterExtension.class;
    }

    @Override
    protected boolean scanSubDirectories() {
        return true;
    }
}
