/*
 * Immutable record holding one transition creation event for REST clients, filled field by field
 * through the Lombok builder.
 */
package com.wellerix.migration.cma.master.core.transitions.event_logs;

import com.wellerix.migration.cma.master.commons.domain.State;
import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterPK;

import lombok.Builder;

@Builder
public record ExecutionCreationEventView(Long id, ClusterPK clusterId, Long transitionId, String message, State state) {
}
