/*
 * Unchecked exception for scanner failures that logs its message at error level as soon as it is
 * created. The two-argument form appends the cause's message, so that cause must be non-null.
 */
package com.wellerix.migration.cma.master.core.scanner.hive;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HiveScannerException extends RuntimeException {
    private static final Logger LOGGER = LoggerFactory.getLogger(HiveScannerException.class);

    public HiveScannerException(String errorMessage, Exception originalException) {
        this("%s - Exception message: %s".formatted(errorMessage, originalException.getMessage()));
    }

    public HiveScannerException(String errorMessage) {
        super(errorMessage);
        LOGGER.error(errorMessage);
    }
}
