/*
 * An AnsibleModel subtype with a superbuilder and no fields of its own.
 */
package com.wellerix.migration.cma.master.core.ansible;

import lombok.experimental.SuperBuilder;

@SuperBuilder
public class UpdateAnsibleDataResult extends AnsibleModel {}
