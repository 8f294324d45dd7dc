package com.wellerix.migration.cma.agent.extension;

import com.wellerix.migration.cma.extensions.loader.spring.ExtensionClassLoaderInitializer;
import com.wellerix.migration.cma.extensions.spi.agent.CmaAgentExtension;

import org.springframework.core.env.ConfigurableEnvironment;

/**
 * Agent-specific {@link ExtensionClassLoaderInitializer}: loads the JARs that hold
 * {@link CmaAgentExtension} implementations from {@code cma.extensions-dir}, or from
 * {@code ${cma.home}/extensions} when that is not set, and registers their Spring configurations.
 */
public class AgentExtensionClassLoaderInitializer extends ExtensionClassLoaderInitializer {

    @Override
    protected String getExtensionsDir(ConfigurableEnvironment env) {
        String dir = env.getProperty("cma.extensions-dir");
        if (dir != null && !dir.isBlank()) {
            return dir;
        }
        String home = env.getProperty("cma.home", "");
        return home.isBlank() ? null : home + "/extensions";
    }

    @Override
    protected Class<?> getSpiFilterClass() {
        return CmaAgentExtension.class;
    }

    @Override
    protected boolean scanSubDirectories() {
        return true;
    }
}
