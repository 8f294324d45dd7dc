package com.wellerix.migration.cma.extensions.spi;

import lombok.Builder;

/**
 * Definition of a feature flag exposed by an extension.
 */
@Builder
public record FeatureFlagDefinition(
        String key,
        String description,
        FeatureFlagType type,
        String defaultValue,
        boolean runtimeOverridable
) {
}
