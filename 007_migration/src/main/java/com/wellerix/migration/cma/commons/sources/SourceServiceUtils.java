/*
 * Collects the service types of a cluster's services into a set, so duplicates collapse and order
 * is not kept. An empty service list gives an empty set.
 */
package com.wellerix.migration.cma.commons.sources;

import com.wellerix.migration.cma.commons.domain.sources.SourceCluster;
import com.wellerix.migration.cma.commons.domain.sources.SourceService;

import java.util.Set;
import java.util.stream.Collectors;

/**
 * Utils for source services.
 */
public class SourceServiceUtils {

  public static Set<String> getClusterServiceTypes(SourceCluster cluster) {
    return cluster
            .getServices()
            .stream()
            .map(SourceService::getServiceType)
            .collect(Collectors.toSet());
  }
}
