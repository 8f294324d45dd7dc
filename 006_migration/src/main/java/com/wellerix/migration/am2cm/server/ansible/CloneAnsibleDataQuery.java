/*
 * Extends the generation query with the paths of the earlier inventory and extra-vars files to
 * clone from.
 */
package com.wellerix.migration.am2cm.server.ansible;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.SuperBuilder;

@SuperBuilder
@EqualsAndHashCode(callSuper = false)
@Getter
@Setter
@ToString
public class CloneAnsibleDataQuery extends GenerateAnsibleDataQuery {

    private String inventoryFilePath;

    private String extraVarsFilePath;

}
