/*
 * Spring Data JPA repository for SRE descriptions stored per managed cluster.
 */
package com.wellerix.migration.cma.master.core.sources.scan.data.hive;

import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;
import com.wellerix.migration.cma.master.commons.domain.scan.data.HiveSreDescription;

import org.springframework.data.jpa.repository.JpaRepository;

public interface HiveSreDescriptionRepository extends JpaRepository<HiveSreDescription, Long> {

    /**
     * Derived query that must match both the managed cluster key and the SRE code; it returns null
     * when that pair has no description.
     */
    HiveSreDescription findByManagedClusterIdAndSreCode(
            ManagedClusterPK managedClusterPK,
            Long sreCode);
}
