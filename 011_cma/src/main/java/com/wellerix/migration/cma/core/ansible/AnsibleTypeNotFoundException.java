/*
 * Signals a query with no transition, source or target, reported as a not-found error with a fixed
 * message.
 */
package com.wellerix.migration.cma.core.ansible;

import com.wellerix.migration.cma.commons.exceptions.NotFoundException;

public class AnsibleTypeNotFoundException extends NotFoundException {
    public AnsibleTypeNotFoundException() {
        super("Not found suitable Ansible service type");
    }
}
