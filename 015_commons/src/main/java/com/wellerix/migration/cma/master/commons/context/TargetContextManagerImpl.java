/*
 * Writes the target cluster and its type id into the shared Context bean, and clears that bean
 * through ContextManager's default method. The bean exists only when the configured instance type
 * is not agent.
 */
package com.wellerix.migration.cma.master.commons.context;

import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterTypeId;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedCluster;

import lombok.RequiredArgsConstructor;

import org.springframework.boot.autoconfigure.condition.ConditionalOnExpression;
import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
@ConditionalOnExpression("#{'${cma.instance.type}' != 'agent'}")
public class TargetContextManagerImpl implements TargetContextManager {
    private final Context context;

    @Override
    public void updateTargetContext(ManagedCluster target) {
        context.getTargetContext().setManagedCluster(target);
        // Also sets the type id, so the two target fields stay consistent; a null target is stored
        // before this dereference throws NullPointerException.
        updateTargetContext(target.getClusterTypeId());
    }

    @Override
    public void updateTargetContext(ClusterTypeId clusterTypeId) {
        context.getTargetContext().setClusterTypeId(clusterTypeId);
    }

    @Override
    public void clear() {
        clear(context);
    }
}
