/*
 * Raised when a source server yields no cluster names; its message is fixed and identifies no
 * server.
 */
package com.wellerix.migration.cma.master.core.sources.servers;

import com.wellerix.migration.cma.master.commons.exceptions.NotFoundException;

public class SourceServerNotAvailableException extends NotFoundException {

    public SourceServerNotAvailableException() {
        super("Source server is unavailable!");
    }
}
