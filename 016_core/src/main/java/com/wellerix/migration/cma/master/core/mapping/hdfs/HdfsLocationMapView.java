/*
 * Read-only projection of an HdfsLocationMap row, built through the Lombok builder, that carries
 * the Ozone bucket namespace id when one applies.
 */
package com.wellerix.migration.cma.master.core.mapping.hdfs;

import com.wellerix.migration.cma.master.commons.domain.scan.MappingDirection;

import lombok.Builder;

@Builder
public record HdfsLocationMapView(
    Long hdfsLocationId,
    Long planId,
    Integer planVersionNo,
    Long mappedLocationId,
    MappingDirection mappingDirection,
    Long mappedNamespaceId) {

}
