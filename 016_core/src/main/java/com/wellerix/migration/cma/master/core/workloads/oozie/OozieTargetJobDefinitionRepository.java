/*
 * Spring Data JPA repository for target job definitions with a composite key. Its finder derives a
 * query from the method name, with parameters bound in order.
 */
package com.wellerix.migration.cma.master.core.workloads.oozie;

import com.wellerix.migration.cma.master.commons.domain.scan.workload.OozieTargetJobDefinition;
import com.wellerix.migration.cma.master.commons.domain.scan.workload.OozieTargetJobDefinitionPK;

import org.springframework.data.jpa.repository.JpaRepository;

public interface OozieTargetJobDefinitionRepository extends JpaRepository<OozieTargetJobDefinition, OozieTargetJobDefinitionPK> {

  /**
   * Returns null when no row matches. More than one match makes Spring Data throw
   * IncorrectResultSizeDataAccessException.
   */
  OozieTargetJobDefinition findBySourceServerIdAndSourceClusterIdAndTargetServerIdAndTargetClusterIdAndPath(
    Long serverId,
    String sourceClusterId,
    Long targetServerId,
    String targetClusterId, String path);
}
