/*
 * Fixed-message NotFoundException signalling that no host carries a NameNode component.
 */
package com.wellerix.migration.cma.commons.clients.ambari;

import com.wellerix.migration.cma.commons.exceptions.NotFoundException;

public class NameNodeNotFoundException extends NotFoundException {
    private static final String ERROR_MSG = "There is no Namenode on any host!!";
    public NameNodeNotFoundException() {
        super(ERROR_MSG);
    }
}
