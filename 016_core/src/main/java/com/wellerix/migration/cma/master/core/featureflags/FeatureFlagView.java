package com.wellerix.migration.cma.master.core.featureflags;

import com.wellerix.migration.cma.extensions.spi.FeatureFlagType;

import java.time.Instant;

/**
 * Full view of a feature flag: its definition plus the current effective value
 * and whether an operator has overridden it.
 */
public record FeatureFlagView(
        String key,
        String description,
        FeatureFlagType type,
        String scope,
        String defaultValue,
        String effectiveValue,
        boolean runtimeOverridable,
        boolean overridden,
        Instant updatedAt,
        String updatedBy) {}
