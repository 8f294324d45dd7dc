/*
 * Binds the shared Cloudera Manager logic to CDH5 clusters, reporting CDH5 as both its current
 * version and its only supported type.
 */
package com.wellerix.migration.cma.master.commons.clusters.clients;

import static com.wellerix.migration.cma.master.commons.domain.clusters.ClusterTypeId.CDH5;

import com.wellerix.migration.cma.master.commons.clients.cm.CmClient;
import com.wellerix.migration.cma.master.commons.clients.cm.DefaultCm5Client;
import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterTypeId;
import com.wellerix.migration.cma.master.commons.domain.servers.Server;

import java.util.Set;

public class DefaultCdh5ClientService extends BaseClouderaClientService {
  private static final ClusterTypeId CLUSTER_TYPE_ID = CDH5;

  public DefaultCdh5ClientService() {
    // The no-argument form uses the CM5 client; the other constructor accepts any CmClient, for
    // example a different implementation.
    super(new DefaultCm5Client());
  }

  public DefaultCdh5ClientService(CmClient cmClient) {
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
