package com.wellerix.migration.cma.master.core.featureflags;

import com.wellerix.migration.cma.extensions.spi.FeatureFlagDefinition;
import com.wellerix.migration.cma.master.commons.featureflags.RegisteredFeatureFlag;

import jakarta.annotation.PostConstruct;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Component;

/**
 * In-memory catalog of all registered feature flag definitions.
 *
 * <p>At startup the singleton seeds core CMA flags. Plugin contributions are registered
 * via {@link #registerFromExtension}.
 *
 * <p>Duplicate keys are rejected immediately so misconfigured extensions are caught at registration
 * time with a clear error rather than silently shadowing an existing flag.
 */
@Component
@Slf4j
public class FeatureFlagRegistry {

    /**
     * A concurrent map lets putIfAbsent make the duplicate check atomic if registrations run in
     * parallel.
     */
    private final Map<String, RegisteredFeatureFlag> flags = new ConcurrentHashMap<>();

    /**
     * Runs once after construction, so core keys are taken before any extension registers. For
     * example, extension "cma" with key "example-feature-flag" would collide and fail.
     */
    @PostConstruct
    void registerCoreFlags() {
        register(CmaFeatureFlags.EXAMPLE_FEATURE_FLAG);
        register(CmaFeatureFlags.CDE_GIT_MIGRATION_ENABLED);
        register(CmaFeatureFlags.RANGER_POLICY_MIGRATION_ENABLED);
        register(CmaFeatureFlags.HIVE_SQL_MIGRATION_ENABLED);
        log.info("Registered {} core CMA feature flag(s)", flags.size());
    }

    /**
     * Registers feature flag definitions contributed by an extension.
     * Each plugin flag key is namespaced as {@code <extensionId>.<flagKey>} to prevent collisions
     * with core flags and other extensions.
     */
    public void registerFromExtension(String extensionId, List<FeatureFlagDefinition> definitions) {
        for (FeatureFlagDefinition def : definitions) {
            // For example, extension "foo" with key "bar" becomes "foo.bar".
            String fullKey = extensionId + "." + def.key();
            RegisteredFeatureFlag flag = RegisteredFeatureFlag.builder()
                    .key(fullKey)
                    .description(def.description())
                    .type(def.type())
                    .defaultValue(def.defaultValue())
                    .scope(extensionId)
                    .runtimeOverridable(def.runtimeOverridable())
                    .build();
            // A duplicate throws out of the loop. Earlier definitions in this list stay
            // registered, later ones are not, and the count is not logged.
            register(flag);
        }
        log.info("Registered {} feature flag(s) from extension '{}'", definitions.size(), extensionId);
    }

    /** Returns an unmodifiable view of all registered flags. */
    public Collection<RegisteredFeatureFlag> getAll() {
        // A view over the live map, so later registrations show up in it. Iteration order is not
        // defined.
        return Collections.unmodifiableCollection(flags.values());
    }

    /** Finds a flag by its full namespaced key. */
    public Optional<RegisteredFeatureFlag> find(String key) {
        return Optional.ofNullable(flags.get(key));
    }

    private void register(RegisteredFeatureFlag flag) {
        // The first definition for a key always wins. A later one is rejected, never substituted.
        RegisteredFeatureFlag existing = flags.putIfAbsent(flag.key(), flag);
        if (existing != null) {
            throw new IllegalArgumentException("Duplicate feature flag key: " + flag.key());
        }
    }
}
