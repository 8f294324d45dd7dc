/*
 * Spring Data JPA repository for HiveSreDescription rows, with a derived lookup of the description
 * stored for one transition and SRE code.
 */
package com.wellerix.migration.cma.plugins.pc.scan.data.hive;

import com.wellerix.migration.cma.plugins.pc.scan.data.hive.domain.HiveSreDescription;

import org.springframework.data.jpa.repository.JpaRepository;

public interface HiveSreDescriptionRepository extends JpaRepository<HiveSreDescription, Long> {

  HiveSreDescription findByTransitionIdAndSreCode(Long transitionId, Long sreCode);

}
