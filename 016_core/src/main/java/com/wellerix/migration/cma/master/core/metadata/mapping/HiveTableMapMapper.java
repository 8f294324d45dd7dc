package com.wellerix.migration.cma.master.core.metadata.mapping;

import com.wellerix.migration.cma.master.commons.domain.scan.data.HiveTableMap;

import java.util.Collection;
import java.util.Collections;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Mapper class for {@link HiveTableMap} entities
 */
public class HiveTableMapMapper {

    /**
     * Holds static methods only and cannot be instantiated.
     */
    private HiveTableMapMapper() {
    }

    /**
     * Maps {@link HiveTableMap} instances to a set of {@link HiveTableMapView}s.
     * A null collection yields an empty set.
     *
     * @param hiveTableMaps the {@link HiveTableMap} instances to be mapped
     * @return the mapped {@link HiveTableMapView} set
     */
    public static Set<HiveTableMapView> toHiveTableMapViews(final Collection<HiveTableMap> hiveTableMaps) {
        // Collecting into a Set collapses views whose five fields are all equal. A null element in
        // the collection fails inside toHiveTableMapView.
        return Optional.ofNullable(hiveTableMaps).orElse(Collections.emptySet()).stream()
                .map(HiveTableMapMapper::toHiveTableMapView)
                .collect(Collectors.toSet());
    }

    /**
     * Maps an {@link HiveTableMap} instance to an {@link HiveTableMapView}.
     * Extend this method with mapping support for new fields when needed.
     *
     * @param hiveTableMap the {@link HiveTableMap} instance to be mapped
     * @return the mapped {@link HiveTableMapView}
     */
    public static HiveTableMapView toHiveTableMapView(final HiveTableMap hiveTableMap) {
        // Copies the five fields one to one. A field added to HiveTableMap is missing from the
        // view until it is added here and to the record.
        return HiveTableMapView.builder()
                .hiveTableId(hiveTableMap.getHiveTableId())
                .planId(hiveTableMap.getPlanId())
                .planVersionNo(hiveTableMap.getPlanVersionNo())
                .mappedEntityId(hiveTableMap.getMappedEntityId())
                .mappingDirection(hiveTableMap.getMappingDirection())
                .build();
    }
}
