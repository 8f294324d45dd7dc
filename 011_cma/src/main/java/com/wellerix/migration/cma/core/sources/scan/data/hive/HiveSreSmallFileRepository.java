/*
 * Repository for small-file SRE rows, reusing the generic HiveSreRepository finder.
 */
package com.wellerix.migration.cma.core.sources.scan.data.hive;

import com.wellerix.migration.cma.commons.domain.scan.data.HiveSreSmallFile;

public interface HiveSreSmallFileRepository extends HiveSreRepository<HiveSreSmallFile> {
}
