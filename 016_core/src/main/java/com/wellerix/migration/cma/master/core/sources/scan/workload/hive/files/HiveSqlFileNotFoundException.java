/*
 * Signals that no Hive SQL file exists at a given path, reusing the shared not-found exception
 * type.
 */
package com.wellerix.migration.cma.master.core.sources.scan.workload.hive.files;

import com.wellerix.migration.cma.master.commons.exceptions.NotFoundException;

public class HiveSqlFileNotFoundException extends NotFoundException {

    public HiveSqlFileNotFoundException(String path) {
        // The path is placed into the message through %s, so a null path appears as the text
        // "null".
        super("HqlFile not found on path %s".formatted(path));
    }
}
