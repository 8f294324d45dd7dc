/*
 * Missing-script signal; the cluster scan importer catches it, logs a warning and skips that
 * report.
 */
package com.wellerix.migration.cma.plugins.pc.scan;

import com.wellerix.migration.cma.commons.exceptions.NotFoundException;

public class DbScriptNotFoundException extends NotFoundException {

    public DbScriptNotFoundException(String message) {
        super(message);
    }

}
