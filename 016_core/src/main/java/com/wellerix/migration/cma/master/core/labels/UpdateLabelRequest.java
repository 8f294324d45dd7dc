package com.wellerix.migration.cma.master.core.labels;

import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.Size;

/**
 * Request body for updating a label's name and color.
 */
public record UpdateLabelRequest(@NotNull @Size(min = 1, max = 2048, message = "Name can't be longer than 2048") String name, String color) {
}
