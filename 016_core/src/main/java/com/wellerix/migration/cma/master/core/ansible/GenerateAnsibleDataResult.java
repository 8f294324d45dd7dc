package com.wellerix.migration.cma.master.core.ansible;

import lombok.experimental.SuperBuilder;

/**
 * The files of a generated (or cloned) Ansible sandbox: the inventory, the extra vars and the
 * Ansible path the commands run from.
 */
@SuperBuilder
public class GenerateAnsibleDataResult extends AnsibleModel {}
