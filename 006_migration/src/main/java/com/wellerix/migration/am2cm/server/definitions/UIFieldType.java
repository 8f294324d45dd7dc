package com.wellerix.migration.am2cm.server.definitions;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The UIFieldType contains the details of a UI display element.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class UIFieldType {

    /**
     * The display type
     */
    private String type;

    /**
     * These defaults hold when a builder leaves the field unset.
     */
    @Builder.Default
    private int size = 200;

    @Builder.Default
    private boolean editable = true;
}
