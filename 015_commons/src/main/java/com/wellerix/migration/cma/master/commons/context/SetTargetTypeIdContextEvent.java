/*
 * Carries a target cluster type id in a record with a Lombok builder.
 */
package com.wellerix.migration.cma.master.commons.context;

import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterTypeId;

import lombok.Builder;

@Builder
public record SetTargetTypeIdContextEvent(ClusterTypeId clusterTypeId) {

}
