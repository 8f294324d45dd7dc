/*
 * Extends a generate query with string paths for an inventory file and an extra-vars file;
 * equality also compares the inherited fields.
 */
package com.wellerix.migration.cma.core.ansible;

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
