/*
 * Gives Spring Data JPA access to stored Oozie target job definitions under a composite key,
 * adding one derived query that finds a definition by source and target server and cluster plus a
 * path.
 */
package com.wellerix.migration.cma.core.targets.datasets.workload.oozie;

import com.wellerix.migration.cma.commons.domain.scan.workload.OozieTargetJobDefinition;
import com.wellerix.migration.cma.commons.domain.scan.workload.OozieTargetJobDefinitionPK;

import org.springframework.data.jpa.repository.JpaRepository;

/**
 * repository interface to manage the oozie target job definitions.
 */
public interface OozieTargetJobDefinitionRepository
		extends JpaRepository<OozieTargetJobDefinition, OozieTargetJobDefinitionPK> {

	/**
	 * Spring Data builds this query from the method name, matching all five arguments by equality;
	 * it returns null when no row matches and throws when more than one does.
	 */
	OozieTargetJobDefinition findBySourceServerIdAndSourceClusterIdAndTargetServerIdAndTargetClusterIdAndPath(final Long sourceServerId,
	                                                                                                          final String sourceClusterId,
	                                                                                                          final Long targetServerId,
	                                                                                                          final String targetClusterId,
	                                                                                                          final String path);

}
