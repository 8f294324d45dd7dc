/*
 * Not-found errors for cluster scan execution lookups, one constructor per lookup key.
 */
package com.wellerix.migration.cma.plugins.pc.scan;

import com.wellerix.migration.cma.commons.exceptions.NotFoundException;

public class ClusterScanExecutionNotFoundException extends NotFoundException {

    public ClusterScanExecutionNotFoundException() {
        super("ClusterScanExecution not found!");
    }

    /**
     * Id 42 gives: ClusterScanExecution (id: 42) not found!; a null id prints as null.
     */
    public ClusterScanExecutionNotFoundException(Long clusterScanExecutionId) {
        super(String.format("ClusterScanExecution (id: %d) not found!", clusterScanExecutionId));
    }

    /**
     * Thrown by the transition-and-step lookup.
     */
    public ClusterScanExecutionNotFoundException(Long transitionId, Long transitionStepId) {
        super(String.format("ClusterScanExecution not found with transitionId %d and transitionStepId %d!", transitionId,
                transitionStepId));
    }
}
