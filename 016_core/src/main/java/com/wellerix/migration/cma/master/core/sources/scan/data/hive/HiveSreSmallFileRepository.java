package com.wellerix.migration.cma.master.core.sources.scan.data.hive;

import com.wellerix.migration.cma.master.commons.domain.scan.data.HiveSreSmallFile;

/**
 * Repository bean for accessing Hive SRE small file data from database.
 *
 */
public interface HiveSreSmallFileRepository extends HiveSreRepository<HiveSreSmallFile> {
}
