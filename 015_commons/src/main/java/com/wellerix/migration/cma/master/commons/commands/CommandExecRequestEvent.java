package com.wellerix.migration.cma.master.commons.commands;

import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;

import java.util.Map;

import lombok.Builder;

/**
 * Represents the events for the migration commands execution instances.
 *
 * @param source Event's source
 * @param commandUserSettings Migration command's user settings
 * @param managedClusterId Cluster's identifier
 * @param sourceCommandTypeId Migration command type identifier
 * @param executionId Migration command execution's identifier
 * @param commandAction Cluster command action
 * @param transitionId Transition's identifier
 * @param transitionStepId Transition step's identifier
 */
@Builder
public record CommandExecRequestEvent(Object source, ManagedClusterPK managedClusterId, String sourceCommandTypeId,
                                                            Long executionId, Map<String, String> commandUserSettings, ClusterCommandAction commandAction,
                                                            Long transitionId, Long transitionStepId) {

}
