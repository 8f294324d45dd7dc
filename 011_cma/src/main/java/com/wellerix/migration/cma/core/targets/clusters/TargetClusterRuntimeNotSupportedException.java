/*
 * Error for an unsupported target runtime that can name the version; it extends NotFoundException,
 * so any catch for that type also catches it.
 */
package com.wellerix.migration.cma.core.targets.clusters;

import com.wellerix.migration.cma.commons.exceptions.NotFoundException;

public class TargetClusterRuntimeNotSupportedException extends NotFoundException {

    public TargetClusterRuntimeNotSupportedException() {
        super("Target runtime is not supported!!");
    }

    public TargetClusterRuntimeNotSupportedException(String runtimeVersion) {
        super("Target runtime (version: %s) is not supported!".formatted(runtimeVersion));
    }
}
