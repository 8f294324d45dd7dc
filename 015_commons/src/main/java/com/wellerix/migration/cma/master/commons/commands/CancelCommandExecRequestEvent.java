package com.wellerix.migration.cma.master.commons.commands;

import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;

import lombok.Builder;

import org.springframework.context.ApplicationEvent;

/**
 * Event to cancel a command execution.
 */
public class CancelCommandExecRequestEvent extends ApplicationEvent {

    /** Cluster PK */
    private final ManagedClusterPK managedClusterId;

    /** Execution ID of the command to cancel */
    private final Long executionId;

    /**
     * Constructor
     * @param source Source
     * @param managedClusterId Cluster PK
     * @param executionId Execution id
     */
    @Builder
    public CancelCommandExecRequestEvent(Object source, ManagedClusterPK managedClusterId, Long executionId) {
        // The ApplicationEvent constructor rejects a null source with IllegalArgumentException, so
        // the builder must always be given a source.
        super(source);
        // Neither identifier is checked for null; listeners receive exactly what was passed.
        this.managedClusterId = managedClusterId;
        this.executionId = executionId;
    }

    /**
     * Get managed cluster ID
     *
     * @return Managed cluster ID
     */
    public ManagedClusterPK getManagedClusterId() {
        return managedClusterId;
    }

    /**
     * Get execution ID
     *
     * @return Execution ID
     */
    public Long getExecutionId() {
        return executionId;
    }

}
