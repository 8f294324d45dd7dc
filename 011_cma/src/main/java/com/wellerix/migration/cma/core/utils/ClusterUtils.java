package com.wellerix.migration.cma.core.utils;

import com.wellerix.migration.cma.commons.domain.sources.SourceCluster;
import com.wellerix.migration.cma.commons.domain.sources.SourcePK;

/**
 * Helpers around source clusters.
 */
public final class ClusterUtils {

    private ClusterUtils() {
    }

    /**
     * The view id of a source cluster: the string form of its source key, e.g. server 3 and
     * cluster "prod-1" give "3_prod_1". It stays equal for the same server and cluster.
     */
    public static String createViewId(SourceCluster sourceCluster) {
        return new SourcePK(sourceCluster.getSourceServerId(), sourceCluster.getClusterId()).toString();
    }
}
