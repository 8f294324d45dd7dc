package com.wellerix.migration.cma.master.commons.definitions;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class SettingDefinition {
    private String value;
    private String tooltipId;
    private UIFieldDefinition uiField;
    /**
     * The values the setting offers, as the definition file gives them.
     */
    private String options;
    @Builder.Default
    private String enabled = "true";
}
