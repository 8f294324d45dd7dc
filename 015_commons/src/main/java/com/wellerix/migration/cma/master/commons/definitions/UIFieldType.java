/*
 * Describes a UI field type with its size and editable flag, which default to 200 and true when
 * built without them, plus a prefixes string.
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
public class UIFieldType {
    private String type;
    @Builder.Default
    private int size = 200;
    @Builder.Default
    private boolean editable = true;
    private String prefixes;
}
