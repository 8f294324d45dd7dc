/*
 * Repository for empty-dataset SRE rows, reusing the generic HiveSreRepository finder.
 */
package com.wellerix.migration.cma.core.sources.scan.data.hive;

import com.wellerix.migration.cma.commons.domain.scan.data.HiveSreEmptyDataset;

public interface HiveSreEmptyDatasetRepository extends HiveSreRepository<HiveSreEmptyDataset> {
}
