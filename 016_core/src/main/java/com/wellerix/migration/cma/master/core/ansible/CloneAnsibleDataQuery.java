/*
 * Adds inventory and extra-vars file paths to the generation query. Equality also compares the
 * inherited fields.
 */
package com.wellerix.migration.cma.master.core.ansible;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.experimental.SuperBuilder;

@SuperBuilder
@Data
@EqualsAndHashCode(callSuper = true)
public class CloneAnsibleDataQuery extends GenerateAnsibleDataQuery {
  private String inventoryFilePath;
  private String extraVarsFilePath;
}
