/*
 * Looks up a source cluster by source id and cluster string, and saves one, returning the saved
 * instance.
 */
package com.wellerix.migration.cma.commons.sources;

import com.wellerix.migration.cma.commons.domain.sources.SourceCluster;

public interface SourceClusterProvider {
    SourceCluster getSourceCluster(Long sourceId, String cluster);

    SourceCluster saveSourceCluster(SourceCluster sourceCluster);
}
