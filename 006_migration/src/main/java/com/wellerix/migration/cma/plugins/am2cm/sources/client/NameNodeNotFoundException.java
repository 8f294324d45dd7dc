/*
 * Not-found error with a fixed message saying no host runs a NameNode; it carries no other detail.
 */
package com.wellerix.migration.cma.plugins.am2cm.sources.client;

import com.wellerix.migration.cma.commons.exceptions.NotFoundException;

public class NameNodeNotFoundException extends NotFoundException {

    private static final String ERROR_MSG = "There is no Namenode on any host!!";
    public NameNodeNotFoundException() {
        super(ERROR_MSG);
    }
}
