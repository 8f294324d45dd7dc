/*
 * Signals that the SQL script for a report and database type is not on the classpath.
 */
package com.wellerix.migration.cma.master.commons.scan;

import com.wellerix.migration.cma.master.commons.exceptions.NotFoundException;

public class DbScriptNotFoundException extends NotFoundException {
    public DbScriptNotFoundException(String message) {
        super(message);
    }
}
