/*
 * Signals an unavailable target server through the NotFoundException type with one fixed message.
 */
package com.wellerix.migration.cma.core.targets.servers;

import com.wellerix.migration.cma.commons.exceptions.NotFoundException;

public class TargetServerNotAvailableException extends NotFoundException {
    public TargetServerNotAvailableException() {
        super("Target server is unavailable!");
    }
}
