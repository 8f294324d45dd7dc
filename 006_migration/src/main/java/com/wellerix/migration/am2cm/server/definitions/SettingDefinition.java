package com.wellerix.migration.am2cm.server.definitions;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The SettingDefinition contains the details of a setting.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class SettingDefinition {

    /**
     * The value of the setting
     */
    private String value;

    /**
     * The UI field used to display the setting
     */
    private UIFieldDefinition uiField;

    /**
     * Defines if the setting is taken into consideration by the application.
     */
    @Builder.Default
    private String enabled = "true";

}
