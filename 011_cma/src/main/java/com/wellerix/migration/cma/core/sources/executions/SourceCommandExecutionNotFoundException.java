/*
 * Signals a missing source command execution. The message is either generic, names an execution
 * id, or names a source key. Because it extends NotFoundException, callers can catch it as that
 * type.
 */
package com.wellerix.migration.cma.core.sources.executions;

import com.wellerix.migration.cma.commons.domain.sources.SourcePK;
import com.wellerix.migration.cma.commons.exceptions.NotFoundException;

public class SourceCommandExecutionNotFoundException extends NotFoundException {
    public SourceCommandExecutionNotFoundException() {
        super("SourceCommandExecution not found!");
    }

    public SourceCommandExecutionNotFoundException(final Long clusterScanExecutionId) {
        // The %d conversion formats the Long id, and a null id prints as "null".
        super("SourceCommandExecution (id: %d) not found!".formatted(clusterScanExecutionId));
    }

    public SourceCommandExecutionNotFoundException(final SourcePK sourceId) {
        // The %s conversion uses the SourcePK's string form.
        super("SourceCommandExecution not found with sourceId %s!".formatted(sourceId));
    }
}
