/*
 * Query for updating Ansible data, adding the names of changed built-in variables and a flag for
 * changed SSH settings.
 */
package com.wellerix.migration.cma.core.ansible;

import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.Singular;
import lombok.ToString;
import lombok.experimental.SuperBuilder;

@SuperBuilder
@Getter
@ToString
@EqualsAndHashCode(callSuper = true)
public class UpdateAnsibleDataQuery extends GenerateAnsibleDataQuery {
    /**
     * The Lombok builder gets a changedBuiltInVar method that adds one name at a time.
     */
    @Singular("changedBuiltInVar")
    private final List<String> changedBuiltInVars;
    @Setter
    private boolean sshChanged;
}
