/*
 * Exception raised when a target runtime version is unsupported or missing; as a NotFoundException
 * subclass it is handled like a not-found error.
 */
package com.wellerix.migration.am2cm.server.cm.clusters;

import com.wellerix.migration.cma.commons.exceptions.NotFoundException;

public class TargetClusterRuntimeNotSupportedException extends NotFoundException {

    public TargetClusterRuntimeNotSupportedException() {
        super("Target runtime is not supported!!");
    }

    public TargetClusterRuntimeNotSupportedException(String runtimeVersion) {
        super(String.format("Target runtime (version: %s) is not supported!", runtimeVersion));
    }

}
