/*
 * Gives Spring Data JPA access to stored Oozie target job properties under a composite key. It has
 * two derived list queries: one returns every property for a source server and cluster paired with
 * a target server and cluster, and the other narrows that set to one path.
 */
package com.wellerix.migration.cma.core.targets.datasets.workload.oozie;

import com.wellerix.migration.cma.commons.domain.scan.workload.OozieTargetJobProperty;
import com.wellerix.migration.cma.commons.domain.scan.workload.OozieTargetJobPropertyPK;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface OozieTargetJobPropertyRepository
		extends JpaRepository<OozieTargetJobProperty, OozieTargetJobPropertyPK> {

	/**
	 * Returns an empty list, not null, when nothing matches; the method name does not fix the
	 * order of the rows.
	 */
	List<OozieTargetJobProperty> findAllBySourceServerIdAndSourceClusterIdAndTargetServerIdAndTargetClusterId(final Long sourceServerId,
	                                                                                                          final String sourceClusterId,
	                                                                                                          final Long targetServerId,
	                                                                                                          final String targetClusterId);

	/**
	 * Matches like the query above with an added equality on path, so for the same four ids its
	 * results are a subset of that query's.
	 */
	List<OozieTargetJobProperty> findAllBySourceServerIdAndSourceClusterIdAndTargetServerIdAndTargetClusterIdAndPath(final Long sourceServerId,
	                                                                                                                 final String sourceClusterId,
	                                                                                                                 final Long targetServerId,
	                                                                                                                 final String targetClusterId,
	                                                                                                                 final String path);

}
