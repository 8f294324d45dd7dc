package com.wellerix.migration.cma.extensions.spi;

import java.util.Map;
import java.util.Optional;

/**
 * Lifecycle contract shared by both master-side and agent-side extensions.
 *
 * <p>This interface contains only identity and lifecycle methods. It is
 * free of master-only or agent-only concerns.
 */
public interface CmaExtension {

    /**
     * Stable, unique identifier for this extension (e.g. {@code rangertocm9}).
     */
    String getId();

    /**
     * Human-readable version string for this extension (e.g. {@code "1.0.0"}).
     */
    String getVersion();

    /**
     * Execution order relative to other loaded extensions. Lower values
     * execute first. Defaults to {@code 0}.
     */
    default int getOrder() {
        // Extensions that keep this default all share order 0, so this value alone does not rank
        // them against each other.
        return 0;
    }

    /**
     * Path to this extension's Liquibase master changelog, relative to the
     * extension JAR's classpath root (e.g. {@code "db/rangertocm9-changelog-master.xml"}).
     *
     * <p>Returns {@link Optional#empty()} if the extension has no database
     * schema contribution.
     */
    default Optional<String> getChangelogPath() {
        // Empty means there is no changelog for this extension to contribute.
        return Optional.empty();
    }

    /**
     * Receives operator-supplied configuration after the extension is loaded,
     * before {@link #onStartup()} is invoked.
     *
     * @param config key/value pairs defined by this extension's configuration
     *               schema
     */
    default void configure(Map<String, String> config) {
    }

    /**
     * Lifecycle callback invoked once after extension loading completes.
     * Use this to perform any one-time setup.
     */
    default void onStartup() {
    }

    /**
     * Lifecycle callback invoked once during application shutdown.
     */
    default void onShutdown() {
    }

    /**
     * Called when a feature flag's value changes at runtime.
     *
     * @param key      feature flag key
     * @param newValue string representation of the new value
     */
    default void onFeatureFlagChanged(String key, String newValue) {
    }

    /**
     * Additional Spring {@code @Configuration} classes to register with the
     * application context.
     *
     * @return {@code @Configuration} classes to register; may be empty
     */
    default Class<?>[] getSpringConfiguration() {
        // The default is a fresh zero-length array, never null, so callers can loop over it
        // without a null check.
        return new Class<?>[0];
    }
}
