/*
 * Carries a flag key with its new and previous values. Construction rejects a null key or a key
 * without a dot.
 */
package com.wellerix.migration.cma.master.commons.featureflags;

import java.util.Objects;

public record FeatureFlagChangedEvent(
    String key,
    String newValue,
    String previousValue) {

    public FeatureFlagChangedEvent {
        Objects.requireNonNull(key, "key must not be null");

        // For example, ui.darkMode is accepted while darkMode throws IllegalArgumentException;
        // both values may be null.
        if (!key.contains(".")) {
            throw new IllegalArgumentException("Flag key must contain scope separator '.': " + key);
        }
    }
}
