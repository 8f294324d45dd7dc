/*
 * Signals that a query carries no transition, source or target, so no Ansible type applies.
 */
package com.wellerix.migration.cma.master.core.ansible;

import com.wellerix.migration.cma.master.commons.exceptions.NotFoundException;

public class AnsibleTypeNotFoundException extends NotFoundException {
  public AnsibleTypeNotFoundException() {
    super("Not found suitable Ansible service type");
  }
}
