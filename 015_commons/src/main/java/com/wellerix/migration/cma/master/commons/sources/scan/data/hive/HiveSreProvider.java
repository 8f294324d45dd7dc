/*
 * Declares a transactional loader that returns Hive data for a scan and path.
 */
package com.wellerix.migration.cma.master.commons.sources.scan.data.hive;

import org.springframework.transaction.annotation.Transactional;

public interface HiveSreProvider {

    @Transactional
    HiveSreResponse loadHiveSreData(Long scanId, String path);
}
