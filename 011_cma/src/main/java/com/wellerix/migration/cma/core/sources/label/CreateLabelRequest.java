/*
 * Carries a label creation request body: the name must be non-null and 1 to 2048 characters, while
 * color has no constraint.
 */
package com.wellerix.migration.cma.core.sources.label;

import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.Size;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class CreateLabelRequest {

    @NotNull
    @Size(min = 1, max = 2048, message = "Name can't be longer than 2048")
    private String labelName;

    /**
     * LabelService stores this as given, so it may be null.
     */
    private String color;
}
