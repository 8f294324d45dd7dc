/*
 * Converts stored Ozone location mappings into flat view records. For each mapping it copies the
 * identifying fields and, when the mapped location is itself an Ozone location, adds that
 * location's bucket namespace id.
 */
package com.wellerix.migration.cma.master.core.mapping.ozone;

import com.wellerix.migration.cma.master.commons.domain.scan.data.OzoneLocation;
import com.wellerix.migration.cma.master.commons.domain.scan.data.OzoneLocationMap;

import java.util.Collection;
import java.util.Collections;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

public class OzoneLocationMapMapper {

    private OzoneLocationMapMapper() {
    }

    /**
     * A null input is treated as empty, so the result is never null. Results go into a set, so
     * views with equal fields collapse into one entry.
     */
    public static Set<OzoneLocationMapView> toOzoneLocationMapView(Collection<OzoneLocationMap> hdfsLocationMap) {
        return Optional.ofNullable(hdfsLocationMap)
                .orElse(Collections.emptySet())
                .stream()
                .map(locationMap -> toOzoneLocationMapView(locationMap))
                .collect(Collectors.toSet());
    }

    public static OzoneLocationMapView toOzoneLocationMapView(OzoneLocationMap ozoneLocationMap) {
        Long mappedNamespaceId = null;
        // The namespace id stays null unless the mapped location is an OzoneLocation. The
        // instanceof check is also false when there is no mapped location, so that case yields
        // null too.
        if (ozoneLocationMap.getMappedLocation() instanceof OzoneLocation mappedOzoneLocation) {
            mappedNamespaceId = mappedOzoneLocation.getBucketNamespaceId();
        }

        return OzoneLocationMapView.builder()
                .ozoneLocationId(ozoneLocationMap.getOzoneLocationId())
                .planId(ozoneLocationMap.getPlanId())
                .planVersionNo(ozoneLocationMap.getPlanVersionNo())
                .mappedLocationId(ozoneLocationMap.getMappedLocationId())
                .mappingDirection(ozoneLocationMap.getMappingDirection())
                .mappedNamespaceId(mappedNamespaceId)
                .build();
    }

}
