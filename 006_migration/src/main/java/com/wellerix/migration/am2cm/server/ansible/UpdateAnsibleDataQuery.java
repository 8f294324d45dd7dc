/*
 * Adds a list of changed built-in variable names to the fields of GenerateAnsibleDataQuery.
 */
package com.wellerix.migration.am2cm.server.ansible;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.Singular;
import lombok.experimental.SuperBuilder;

@EqualsAndHashCode(callSuper = true)
@Data
@SuperBuilder
public class UpdateAnsibleDataQuery extends GenerateAnsibleDataQuery {

    /**
     * Lombok adds single-name and collection adders to the builder for this list.
     */
    @Singular
    private final List<String> changedBuiltInVars;
}
