/*
 * Converts HdfsLocationMap entities into HdfsLocationMapView records, one at a time or as a set.
 * It copies the key and mapping fields and adds the bucket namespace id when the mapped location
 * is an Ozone location.
 */
package com.wellerix.migration.cma.master.core.mapping.hdfs;

import com.wellerix.migration.cma.master.commons.domain.scan.data.HdfsLocationMap;
import com.wellerix.migration.cma.master.commons.domain.scan.data.OzoneLocation;

import java.util.Collection;
import java.util.Collections;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

public class HdfsLocationMapMapper {

  private HdfsLocationMapMapper() {
  }

  public static Set<HdfsLocationMapView> toHdfsLocationMapView(Collection<HdfsLocationMap> hdfsLocationMap) {
    // A null collection is treated as empty and gives an empty set. Results go into a set, so
    // views that compare equal collapse into one.
    return Optional.ofNullable(hdfsLocationMap).orElse(Collections.emptySet())
        .stream()
        .map(HdfsLocationMapMapper::toHdfsLocationMapView)
        .collect(Collectors.toSet());
  }

  public static HdfsLocationMapView toHdfsLocationMapView(HdfsLocationMap hdfsLocationMap) {
    Long mappedNamespaceId = null;
    // mappedNamespaceId stays null unless the mapped location is an OzoneLocation. A null mapped
    // location also fails this instanceof test, so it leaves the id null as well.
    if (hdfsLocationMap.getMappedLocation() instanceof OzoneLocation mappedOzoneLocation) {
      mappedNamespaceId = mappedOzoneLocation.getBucketNamespaceId();
    }
    return HdfsLocationMapView.builder()
        .hdfsLocationId(hdfsLocationMap.getHdfsLocationId())
        .planId(hdfsLocationMap.getPlanId())
        .planVersionNo(hdfsLocationMap.getPlanVersionNo())
        .mappedLocationId(hdfsLocationMap.getMappedLocationId())
        .mappingDirection(hdfsLocationMap.getMappingDirection())
        .mappedNamespaceId(mappedNamespaceId)
        .build();
  }
}
