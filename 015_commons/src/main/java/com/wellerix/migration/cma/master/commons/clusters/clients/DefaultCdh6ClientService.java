/*
 * Binds the shared Cloudera Manager logic to CDH6 clusters, defaulting to a DefaultCmClient and
 * reporting CDH6 as both its current version and its only supported type.
 */
package com.wellerix.migration.cma.master.commons.clusters.clients;

import static com.wellerix.migration.cma.master.commons.domain.clusters.ClusterTypeId.CDH6;

import com.wellerix.migration.cma.master.commons.clients.cm.CmClient;
import com.wellerix.migration.cma.master.commons.clients.cm.DefaultCmClient;
import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterTypeId;
import com.wellerix.migration.cma.master.commons.domain.servers.Server;

import java.util.Set;

public class DefaultCdh6ClientService extends BaseClouderaClientService {

  private static final ClusterTypeId CLUSTER_TYPE_ID = CDH6;

  public DefaultCdh6ClientService() {
    // Chains to the CmClient constructor, so both forms reach the base class through one super
    // call.
    this(new DefaultCmClient());
  }

  public DefaultCdh6ClientService(CmClient cmClient) {
    super(cmClient);
  }

  @Override
  public String getCurrentVersion(Server server, String clusterId) {
    return CLUSTER_TYPE_ID.name();
  }

  @Override
  public Set<ClusterTypeId> getSupportedClusterIds() {
    return Set.of(CLUSTER_TYPE_ID);
  }
}
