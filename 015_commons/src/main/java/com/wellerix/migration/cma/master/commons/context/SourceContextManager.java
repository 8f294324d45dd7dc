/*
 * Declares the ways the source cluster context is updated: from a cluster type id, a managed
 * cluster key, a token, a managed cluster or an event. Two further methods record a command
 * execution id and a command variables definition path. Clearing comes from ContextManager.
 */
package com.wellerix.migration.cma.master.commons.context;

import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterTypeId;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedCluster;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;

public interface SourceContextManager extends ContextManager {
    void updateSourceContext(ClusterTypeId clusterTypeId);

    void updateSourceContext(ManagedClusterPK managedClusterPK);

    void updateSourceContext(String token);

    void updateSourceContext(ManagedCluster cluster);

    void updateSourceCommandExecutionId(Long executionId);

    void updateSourceCommandVarsDefinitionPath(String commandVarsDefinitionPath);

    void updateSourceContext(SetSourceTypeIdContextEvent event);
}
