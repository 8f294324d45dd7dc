/*
 * Repository for stored SRE description texts, looked up by source and SRE code.
 */
package com.wellerix.migration.cma.core.sources.scan.data.hive;

import com.wellerix.migration.cma.commons.domain.scan.data.HiveSreDescription;
import com.wellerix.migration.cma.commons.domain.sources.SourcePK;

import org.springframework.data.jpa.repository.JpaRepository;

public interface HiveSreDescriptionRepository extends JpaRepository<HiveSreDescription, Long> {
    /**
     * Returns null when nothing matches, and throws if several rows match.
     */
    HiveSreDescription findBySourceIdAndSreCode(SourcePK sourceId, Long sreCode);
}
