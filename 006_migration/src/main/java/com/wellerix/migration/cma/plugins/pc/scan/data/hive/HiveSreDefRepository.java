/*
 * Spring Data JPA repository for HiveSreDef entities keyed by Long, adding a derived lookup of one
 * definition by its SRE code.
 */
package com.wellerix.migration.cma.plugins.pc.scan.data.hive;

import com.wellerix.migration.cma.plugins.pc.scan.data.hive.domain.HiveSreDef;

import org.springframework.data.jpa.repository.JpaRepository;

public interface HiveSreDefRepository extends JpaRepository<HiveSreDef, Long> {

  HiveSreDef findBySreCode(Long code);
}
