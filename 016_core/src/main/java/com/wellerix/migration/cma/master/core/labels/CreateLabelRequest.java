/*
 * Carries a new label's name and optional color.
 */
package com.wellerix.migration.cma.master.core.labels;

import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.Size;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * API class to add labels to the system.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class CreateLabelRequest {

  /**
   * When validation runs, it rejects a name that is null or outside 1 to 2048 characters.
   */
  @NotNull
  @Size(min = 1, max = 2048, message = "Name can't be longer than 2048")
  private String labelName;

  /**
   * Color is unconstrained and may be null.
   */
  private String color;
}
