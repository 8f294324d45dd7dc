/*
 * Extends the Ansible data generation query with the names of built-in variables that changed;
 * @Singular lets the builder add them one at a time.
 */
package com.wellerix.migration.am2cm.server.ansible;

import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Singular;
import lombok.ToString;
import lombok.experimental.SuperBuilder;

@SuperBuilder
@Getter
@ToString
@EqualsAndHashCode(callSuper = true)
public class UpdateAnsibleDataQuery extends GenerateAnsibleDataQuery {

    @Singular
    private final List<String> changedBuiltInVars;

}
