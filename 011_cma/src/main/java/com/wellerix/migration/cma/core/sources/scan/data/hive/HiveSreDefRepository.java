/*
 * Spring Data repository for HiveSreDef rows keyed by Long, with one lookup by SRE code.
 */
package com.wellerix.migration.cma.core.sources.scan.data.hive;

import com.wellerix.migration.cma.commons.domain.scan.data.HiveSreDef;

import org.springframework.data.jpa.repository.JpaRepository;

public interface HiveSreDefRepository extends JpaRepository<HiveSreDef, Long> {

    HiveSreDef findBySreCode(Long sreCode);
}
