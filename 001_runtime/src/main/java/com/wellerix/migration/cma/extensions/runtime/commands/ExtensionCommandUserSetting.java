package com.wellerix.migration.cma.extensions.runtime.commands;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A user setting (key and value) passed with an extension's command execution request.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ExtensionCommandUserSetting {
    private String key;
    private String value;
}
