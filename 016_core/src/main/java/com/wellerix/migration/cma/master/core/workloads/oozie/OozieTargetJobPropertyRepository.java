/*
 * Spring Data JPA repository for target job properties. Both finders derive their queries from the
 * method names, with the first parameter bound to sourceServerId. One selects every property of a
 * source and target cluster pair; the other narrows the result to a single path.
 */
package com.wellerix.migration.cma.master.core.workloads.oozie;

import com.wellerix.migration.cma.master.commons.domain.scan.workload.OozieTargetJobProperty;
import com.wellerix.migration.cma.master.commons.domain.scan.workload.OozieTargetJobPropertyPK;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface OozieTargetJobPropertyRepository extends JpaRepository<OozieTargetJobProperty, OozieTargetJobPropertyPK> {
  List<OozieTargetJobProperty> findAllBySourceServerIdAndSourceClusterIdAndTargetServerIdAndTargetClusterId(
    Long serverId,
    String sourceClusterId,
    Long targetServerId,
    String targetClusterId
  );

  List<OozieTargetJobProperty> findAllBySourceServerIdAndSourceClusterIdAndTargetServerIdAndTargetClusterIdAndPath(
    Long serverId,
    String sourceClusterId,
    Long targetServerId,
    String targetClusterId,
    String path
  );
}
