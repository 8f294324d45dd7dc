/*
 * NotFoundException subtype with a fixed message, raised by the service when a source server
 * reports no cluster names.
 */
package com.wellerix.migration.cma.core.sources.servers;

import com.wellerix.migration.cma.commons.exceptions.NotFoundException;

public class SourceServerNotAvailableException extends NotFoundException {
    public SourceServerNotAvailableException() {
        super("Source server is unavailable!");
    }
}
