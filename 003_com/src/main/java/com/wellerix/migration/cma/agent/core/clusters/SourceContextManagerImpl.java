/*
 * Writes the current source selection into the shared Context's source context: managed cluster,
 * cluster type, command execution id and vars definition path. The overloads call one another: a
 * managed-cluster key is loaded through ManagedClusterService, the loaded cluster is stored and
 * its type is set, and a SetSourceTypeIdContextEvent sets only the type.
 */
package com.wellerix.migration.cma.agent.core.clusters;

import com.wellerix.migration.cma.master.commons.context.Context;
import com.wellerix.migration.cma.master.commons.context.SetSourceTypeIdContextEvent;
import com.wellerix.migration.cma.master.commons.context.SourceContextManager;
import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterTypeId;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedCluster;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;

import lombok.RequiredArgsConstructor;

import org.apache.commons.lang3.NotImplementedException;
import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@RequiredArgsConstructor
public class SourceContextManagerImpl implements SourceContextManager {

    private final Context context;

    private final ManagedClusterService managedClusterService;

    /**
     * Spring delivers this event synchronously on the publishing thread, so the type is already
     * set when publishEvent returns.
     */
    @EventListener
    public void updateSourceContext(SetSourceTypeIdContextEvent event) {
        updateSourceContext(event.clusterTypeId());
    }

    public void updateSourceContext(ClusterTypeId clusterTypeId) {
        context.getSourceContext().setClusterTypeId(clusterTypeId);
    }

    @Override
    public void updateSourceContext(ManagedCluster source) {
        context.getSourceContext().setManagedCluster(source);
        updateSourceContext(source.getClusterTypeId());
    }

    @Override
    @Transactional
    public void updateSourceContext(ManagedClusterPK managedClusterId) {
        // An unknown key throws ManagedClusterNotFoundException and leaves the context unchanged.
        ManagedCluster source = managedClusterService.getManagedCluster(managedClusterId);
        updateSourceContext(source);
    }

    @Transactional
    public void updateSourceContext(String sourceViewId) {
        throw new NotImplementedException("Not implemented");
    }

    public void updateSourceCommandExecutionId(Long sourceCommandExecutionId) {
        context.getSourceContext().setClusterCommandExecutionId(sourceCommandExecutionId);
    }

    public void updateSourceCommandVarsDefinitionPath(String varsDefinitionPath) {
        context.getSourceContext().setClusterCommandVarsDefinitionPath(varsDefinitionPath);
    }

    /**
     * Passes the injected context to the interface's clear(Context).
     */
    public void clear() {
        clear(context);
    }
}
