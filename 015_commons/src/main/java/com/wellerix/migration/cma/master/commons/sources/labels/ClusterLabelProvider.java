/*
 * Looks up cluster labels inside one managed cluster, either by a list of label ids or by a list
 * of label names.
 */
package com.wellerix.migration.cma.master.commons.sources.labels;

import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;
import com.wellerix.migration.cma.master.commons.domain.label.ClusterLabel;

import java.util.List;

public interface ClusterLabelProvider {

    List<ClusterLabel> getLabelByIdList(ManagedClusterPK key, List<Long> labelIds);

    List<ClusterLabel> getLabelByNameList(ManagedClusterPK key, List<String> labelNames);

}
