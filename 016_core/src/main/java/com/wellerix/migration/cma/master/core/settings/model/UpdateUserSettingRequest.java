/*
 * Carries the key/value updates for a settings request. Construction rejects a list that is null
 * or empty, that holds a null entry, or that repeats a key. A valid list is stored as given,
 * without a copy.
 */
package com.wellerix.migration.cma.master.core.settings.model;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Stream;

public record UpdateUserSettingRequest(List<UserSettingKeyValue> settings) {

    public UpdateUserSettingRequest(List<UserSettingKeyValue> settings) {
        if (settings == null || settings.isEmpty()) {
            throw new IllegalArgumentException("Settings list cannot be null or empty");
        }

        if (settings.stream().anyMatch(Objects::isNull)) {
            throw new IllegalArgumentException("Settings list cannot contain null entries");
        }

        // Example: keys a, b, a give a distinct count of 2 against a size of 3, so construction
        // fails. Two null keys also count as one distinct key.
        long distinctCount = settings.stream()
                .map(UserSettingKeyValue::key)
                .distinct()
                .count();

        if (distinctCount != settings.size()) {
            throw new IllegalArgumentException("Settings list contains duplicate keys");
        }

        this.settings = settings;
    }

    public static UpdateUserSettingRequest of(UserSettingKeyValue... settings) {
        // Arrays.asList wraps the varargs array, so a null element still reaches the null-entry
        // check above.
        return new UpdateUserSettingRequest(Arrays.asList(settings));
    }

    public static UpdateUserSettingRequest fromStream(Stream<UserSettingKeyValue> settingsStream) {
        return new UpdateUserSettingRequest(settingsStream.toList());
    }
}
