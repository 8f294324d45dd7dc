package com.wellerix.migration.cma.extensions.spi;

import java.util.List;

import lombok.Builder;

/**
 * One entry of an extension's configuration schema, from which the UI renders a form field.
 *
 * @param options the allowed values of a {@link SettingType#SELECT} setting
 */
@Builder
public record ExtensionSettingDefinition(
        String key,
        String label,
        String description,
        SettingType type,
        String defaultValue,
        boolean required,
        List<String> options
) {
}
