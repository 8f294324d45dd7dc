/*
 * HiveSreRepository bound to HiveSreVolume rows, inheriting the lookup by cluster, server and
 * table.
 */
package com.wellerix.migration.cma.plugins.pc.scan.data.hive;

import com.wellerix.migration.cma.plugins.pc.scan.data.hive.domain.HiveSreVolume;

public interface HiveSreVolumeRepository extends HiveSreRepository<HiveSreVolume> {

}
