/*
 * Converts between ClassicCluster domain objects and ClassicClusterView in both directions,
 * copying server id, cluster id, location type, name and crn field by field. The list methods pass
 * each element through the single-object methods and drop the nulls those return.
 */
package com.wellerix.migration.cma.master.commons.clusters;

import com.wellerix.migration.cma.master.commons.domain.ccm.ClassicCluster;

import java.util.List;
import java.util.Objects;

public final class ClassicClusterMapper {

  private ClassicClusterMapper() {
    // utility class
  }

  public static List<ClassicClusterView> toClassicClusterViews(
    final List<ClassicCluster> classicClusters) {

    // A null list gives an empty immutable list rather than null, so callers can iterate the
    // result directly.
    if (classicClusters == null) {
      return List.of();
    }

    // A null element maps to null and is then filtered out, so a list [a, null, b] yields two
    // views.
    return classicClusters.stream()
      .map(ClassicClusterMapper::toClassicClusterView)
      .filter(Objects::nonNull)
      .toList();
  }

  public static ClassicClusterView toClassicClusterView(
    final ClassicCluster classicCluster) {

    // Returns null for null input; the list method relies on this to skip null elements.
    if (classicCluster == null) {
      return null;
    }

    return ClassicClusterView.builder()
      .serverId(classicCluster.getServerId())
      .clusterId(classicCluster.getClusterId())
      .clusterLocationType(classicCluster.getClusterLocationType())
      .name(classicCluster.getName())
      .crn(classicCluster.getCrn())
      .build();
  }

  public static List<ClassicCluster> toClassicClusters(
    final List<ClassicClusterView> classicClusterViews) {

    if (classicClusterViews == null) {
      return List.of();
    }

    return classicClusterViews.stream()
      .map(ClassicClusterMapper::toClassicCluster)
      .filter(Objects::nonNull)
      .toList();
  }

  public static ClassicCluster toClassicCluster(
    final ClassicClusterView classicClusterView) {

    if (classicClusterView == null) {
      return null;
    }

    // A field added to either class must be copied here and in toClassicClusterView, or it is lost
    // on a round trip.
    return ClassicCluster.builder()
      .serverId(classicClusterView.getServerId())
      .clusterId(classicClusterView.getClusterId())
      .clusterLocationType(classicClusterView.getClusterLocationType())
      .name(classicClusterView.getName())
      .crn(classicClusterView.getCrn())
      .build();
  }

}
