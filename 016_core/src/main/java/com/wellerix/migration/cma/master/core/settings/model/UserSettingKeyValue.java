/*
 * One setting key with its new value; Lombok generates a builder.
 */
package com.wellerix.migration.cma.master.core.settings.model;

import lombok.Builder;

@Builder
public record UserSettingKeyValue(
        String key,
        String value
) {
}
