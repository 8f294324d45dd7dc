/*
 * HiveSreRepository bound to HiveSreEmptyDataset rows, inheriting the lookup by cluster, server
 * and table.
 */
package com.wellerix.migration.cma.plugins.pc.scan.data.hive;

import com.wellerix.migration.cma.plugins.pc.scan.data.hive.domain.HiveSreEmptyDataset;

public interface HiveSreEmptyDatasetRepository extends HiveSreRepository<HiveSreEmptyDataset> {

}
