/*
 * Binds the shared Cloudera Manager logic to CDP private cloud clusters, defaulting to a
 * DefaultCmClient.
 */
package com.wellerix.migration.cma.master.commons.clusters.clients;

import static com.wellerix.migration.cma.master.commons.domain.clusters.ClusterTypeId.CDP_PVC;
import static com.wellerix.migration.cma.master.commons.domain.clusters.ClusterTypeId.CDP_PVC_BASE;

import com.wellerix.migration.cma.master.commons.clients.cm.CmClient;
import com.wellerix.migration.cma.master.commons.clients.cm.DefaultCmClient;
import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterTypeId;
import com.wellerix.migration.cma.master.commons.domain.servers.Server;

import java.util.Set;

public class DefaultCdpClientService extends BaseClouderaClientService {

  public DefaultCdpClientService() {
    this(new DefaultCmClient());
  }

  public DefaultCdpClientService(CmClient cmClient) {
    super(cmClient);
  }

  @Override
  public String getCurrentVersion(Server server, String clusterId) {
    // Returns CDP_PVC_BASE for every cluster, including clusters of the CDP_PVC type it also
    // supports.
    return ClusterTypeId.CDP_PVC_BASE.name();
  }

  @Override
  public Set<ClusterTypeId> getSupportedClusterIds() {
    // Two supported types, so one instance answers for both.
    return Set.of(CDP_PVC_BASE, CDP_PVC);
  }
}
