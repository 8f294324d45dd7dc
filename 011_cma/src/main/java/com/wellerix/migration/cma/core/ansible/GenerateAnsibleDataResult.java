package com.wellerix.migration.cma.core.ansible;

import lombok.EqualsAndHashCode;
import lombok.ToString;
import lombok.experimental.SuperBuilder;

/**
 * The files of a generated (or cloned) Ansible sandbox: the inventory, the extra vars and the
 * Ansible path the commands run from.
 */
@SuperBuilder
@ToString(callSuper = true)
@EqualsAndHashCode(callSuper = true)
public class GenerateAnsibleDataResult extends AnsibleModel {
}
