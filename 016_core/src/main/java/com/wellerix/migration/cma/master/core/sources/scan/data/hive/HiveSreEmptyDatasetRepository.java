/*
 * Typed HiveSreRepository for empty-dataset findings, inheriting its cluster, server and table
 * lookup.
 */
package com.wellerix.migration.cma.master.core.sources.scan.data.hive;

import com.wellerix.migration.cma.master.commons.domain.scan.data.HiveSreEmptyDataset;

public interface HiveSreEmptyDatasetRepository extends HiveSreRepository<HiveSreEmptyDataset> {
}
