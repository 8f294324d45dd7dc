package com.wellerix.migration.cma.master.core.featureflags;

import com.wellerix.migration.cma.extensions.spi.FeatureFlagType;
import com.wellerix.migration.cma.master.commons.featureflags.RegisteredFeatureFlag;

/**
 * CMA's own core feature flags. These are built into the CMA master rather than contributed by
 * extension plugins.
 *
 * <p>Convention for flag keys: lowercase with dots as namespace separators (e.g.
 * {@code cma.example-feature-flag}). Plugin flags use the {@code <extensionId>.<flagKey>} prefix.
 *
 * <p>All flags below are runtime-overridable, so an operator can enable or disable them through
 * the feature flag REST endpoints.
 */
public final class CmaFeatureFlags {

    /**
     * EXAMPLE — remove or replace with a real flag.
     *
     * <p>Shows how a flag constant is checked:
     * <pre>{@code
     * if (flags.getEffectiveBoolean(CmaFeatureFlags.EXAMPLE_FEATURE_FLAG)) {
     *     // capability activated
     * }
     * }</pre>
     */
    public static final RegisteredFeatureFlag EXAMPLE_FEATURE_FLAG = RegisteredFeatureFlag.builder()
            .key("cma.example-feature-flag")
            .description("Example CMA feature flag. Replace with real flags or delete.")
            .type(FeatureFlagType.BOOLEAN)
            .defaultValue("false")
            .scope("cma")
            .runtimeOverridable(true)
            .build();

    /**
     * Enables the Hive SQL migration workflow. Default: false. A core flag is only known at
     * runtime once FeatureFlagRegistry.registerCoreFlags registers it. If a constant is left out
     * of that list, any lookup by its key throws FeatureFlagNotFoundException. Defaults are
     * strings, and BOOLEAN flags are read with Boolean.parseBoolean, so "false" reads as false.
     */
    public static final RegisteredFeatureFlag HIVE_SQL_MIGRATION_ENABLED = RegisteredFeatureFlag.builder()
            .key("cma.hive-sql-migration-enabled")
            .description("Enables Hive SQL migration workflow (SQL file parsing, recheck, and workload configuration).")
            .type(FeatureFlagType.BOOLEAN)
            .defaultValue("false")
            .scope("cma")
            .runtimeOverridable(true)
            .build();

    /**
     * Enables the CDE Airflow to Git migration workflow.
     * Default: false.
     */
    public static final RegisteredFeatureFlag CDE_GIT_MIGRATION_ENABLED = RegisteredFeatureFlag.builder()
            .key("cma.cde-git-migration-enabled")
            .description("Enables CDE Airflow to Git migration workflow "
                    + "(cluster creation, scans, plans, and transitions).")
            .type(FeatureFlagType.BOOLEAN)
            .defaultValue("false")
            .scope("cma")
            .runtimeOverridable(true)
            .build();

    /**
     * Enables the Ranger policy migration workflow.
     * Default: false.
     */
    public static final RegisteredFeatureFlag RANGER_POLICY_MIGRATION_ENABLED = RegisteredFeatureFlag.builder()
            .key("cma.ranger-policy-migration-enabled")
            .description("Enables Ranger policy migration workflow "
                    + "(scans, policy indicators, plans, and transitions).")
            .type(FeatureFlagType.BOOLEAN)
            .defaultValue("false")
            .scope("cma")
            .runtimeOverridable(true)
            .build();

    /**
     * Holds constants only and is never instantiated.
     */
    private CmaFeatureFlags() {}
}
