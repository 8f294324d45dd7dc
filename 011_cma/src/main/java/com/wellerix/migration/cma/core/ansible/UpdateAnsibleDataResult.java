/*
 * Result of an Ansible data update, carrying only the inherited model data.
 */
package com.wellerix.migration.cma.core.ansible;

import lombok.experimental.SuperBuilder;

@SuperBuilder
public class UpdateAnsibleDataResult extends AnsibleModel {
}
