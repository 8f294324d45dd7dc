/*
 * Spring Data JPA access to HiveSreDef rows, with a lookup derived from the sreCode property.
 */
package com.wellerix.migration.cma.master.core.sources.scan.data.hive;

import com.wellerix.migration.cma.master.commons.domain.scan.data.HiveSreDef;

import org.springframework.data.jpa.repository.JpaRepository;

public interface HiveSreDefRepository extends JpaRepository<HiveSreDef, Long> {

    /**
     * Yields null when no definition has this code.
     */
    HiveSreDef findBySreCode(Long sreCode);
}
