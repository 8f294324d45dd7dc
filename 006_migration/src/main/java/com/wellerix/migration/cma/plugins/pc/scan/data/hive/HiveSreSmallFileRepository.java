/*
 * HiveSreRepository bound to HiveSreSmallFile rows, inheriting the lookup by cluster, server and
 * table.
 */
package com.wellerix.migration.cma.plugins.pc.scan.data.hive;

import com.wellerix.migration.cma.plugins.pc.scan.data.hive.domain.HiveSreSmallFile;

public interface HiveSreSmallFileRepository extends HiveSreRepository<HiveSreSmallFile> {

}
