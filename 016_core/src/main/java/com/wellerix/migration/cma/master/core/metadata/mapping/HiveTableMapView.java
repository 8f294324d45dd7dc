/*
 * Immutable read model of one Hive table map row; HiveTableMapMapper copies all five fields, and
 * record equality lets its set drop duplicates.
 */
package com.wellerix.migration.cma.master.core.metadata.mapping;

import com.wellerix.migration.cma.master.commons.domain.scan.MappingDirection;

import lombok.Builder;

@Builder
public record HiveTableMapView(Long hiveTableId,
                               Long planId,
                               Integer planVersionNo,
                               Long mappedEntityId,
                               MappingDirection mappingDirection) {
}
