/*
 * Carries the generate-data query fields plus which built-in variables changed and whether SSH
 * settings changed.
 */
package com.wellerix.migration.cma.master.core.ansible;

import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.Singular;
import lombok.ToString;
import lombok.experimental.SuperBuilder;

@Getter
@Setter
@ToString
@SuperBuilder
@EqualsAndHashCode(callSuper = true)
public class UpdateAnsibleDataQuery extends GenerateAnsibleDataQuery {
    @Singular private final List<String> changedBuiltInVars;
    private boolean sshChanged;
}
