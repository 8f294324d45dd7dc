/*
 * Holds the label, type and visibility of a setting's UI field; a field built without a visibility
 * value is visible.
 */
package com.wellerix.migration.cma.master.commons.definitions;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class UIFieldDefinition {
    private String label;
    private String type;
    @Builder.Default
    private boolean visible = true;
}
