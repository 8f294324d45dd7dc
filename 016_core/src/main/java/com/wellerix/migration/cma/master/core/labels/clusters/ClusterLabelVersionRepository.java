/*
 * Repository for label version entities, typed on ClusterLabelVersion through the generic
 * LabelVersionRepository.
 */
package com.wellerix.migration.cma.master.core.labels.clusters;

import com.wellerix.migration.cma.master.commons.domain.label.ClusterLabelVersion;
import com.wellerix.migration.cma.master.core.labels.LabelVersionRepository;

public interface ClusterLabelVersionRepository extends LabelVersionRepository<ClusterLabelVersion> {

}
