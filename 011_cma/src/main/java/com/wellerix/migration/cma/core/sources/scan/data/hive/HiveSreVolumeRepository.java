/*
 * Repository for volume SRE rows, using the generic HiveSreRepository finder.
 */
package com.wellerix.migration.cma.core.sources.scan.data.hive;

import com.wellerix.migration.cma.commons.domain.scan.data.HiveSreVolume;

public interface HiveSreVolumeRepository extends HiveSreRepository<HiveSreVolume> {
}
