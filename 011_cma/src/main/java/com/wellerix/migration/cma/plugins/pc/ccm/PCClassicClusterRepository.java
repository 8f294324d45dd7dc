/*
 * Spring Data JPA storage for classic clusters keyed by the composite source cluster key; the
 * service uses only findById and save.
 */
package com.wellerix.migration.cma.plugins.pc.ccm;

import com.wellerix.migration.cma.commons.domain.ccm.PCClassicCluster;
import com.wellerix.migration.cma.commons.domain.sources.SourceClusterPK;

import org.springframework.data.jpa.repository.JpaRepository;

public interface PCClassicClusterRepository extends JpaRepository<PCClassicCluster, SourceClusterPK> {
}
