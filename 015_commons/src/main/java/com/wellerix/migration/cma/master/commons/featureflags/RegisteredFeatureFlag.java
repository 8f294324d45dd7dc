package com.wellerix.migration.cma.master.commons.featureflags;

import com.wellerix.migration.cma.extensions.spi.FeatureFlagType;

import lombok.Builder;

/**
 * Immutable representation of a feature flag declaration as registered in the system.
 */
@Builder
public record RegisteredFeatureFlag(
    String key,
    String description,
    FeatureFlagType type,
    String defaultValue,
    String scope,
    boolean runtimeOverridable) {
}
