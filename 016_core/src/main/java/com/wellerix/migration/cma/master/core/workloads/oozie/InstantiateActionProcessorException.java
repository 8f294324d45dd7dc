/*
 * Unchecked exception reporting that an action processor class could not be instantiated; the
 * message names that class.
 */
package com.wellerix.migration.cma.master.core.workloads.oozie;

public class InstantiateActionProcessorException extends IllegalStateException {
    public InstantiateActionProcessorException(Class<?> processorClass) {
        super("Exception during instantiation of %s action processor".formatted(processorClass));
    }
}
