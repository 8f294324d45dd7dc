/*
 * An immutable record holding one location mapping's ids and direction, plus the mapped Ozone
 * location's namespace id when there is one.
 */
package com.wellerix.migration.cma.master.core.mapping.ozone;

import com.wellerix.migration.cma.master.commons.domain.scan.MappingDirection;

import lombok.Builder;

@Builder
public record OzoneLocationMapView(Long ozoneLocationId, Long planId, Integer planVersionNo,
                                   Long mappedLocationId, MappingDirection mappingDirection,
                                   Long mappedNamespaceId) {
}
