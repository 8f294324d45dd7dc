/*
 * Holds one setting's value, its tooltip id and the UI field it is shown with.
 */
package com.wellerix.migration.cma.core.definitions;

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
     * Builds that leave out enabled get the string "true"; the field is a String, not a boolean.
     */
    @Builder.Default
    private String enabled = "true";
}
