/*
 * Extends ClusterClientService with a query for the cluster type ids an implementation claims to
 * handle.
 */
package com.wellerix.migration.cma.master.commons.clusters.clients;

import com.wellerix.migration.cma.master.commons.clusters.ClusterClientService;
import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterTypeId;

import java.util.Set;

public interface DefaultClusterClientService extends ClusterClientService {
  Set<ClusterTypeId> getSupportedClusterIds();
}
