/*
 * Raised when an upload names an importer type that has no registered importer; the message
 * carries that name.
 */
package com.wellerix.migration.cma.master.grpc.scanner;

import com.wellerix.migration.cma.master.commons.exceptions.ApiException;

public class ScanResultImporterNotFoundException extends ApiException {
    public ScanResultImporterNotFoundException(String importerType) {
        super("No such importer type: " + importerType);
    }
}
