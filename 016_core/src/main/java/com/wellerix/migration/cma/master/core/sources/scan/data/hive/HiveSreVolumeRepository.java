package com.wellerix.migration.cma.master.core.sources.scan.data.hive;

import com.wellerix.migration.cma.master.commons.domain.scan.data.HiveSreVolume;

/**
 * Repository bean for accessing Hive SRE  volume data from database.
 *
 */
public interface HiveSreVolumeRepository extends HiveSreRepository<HiveSreVolume> {
}
