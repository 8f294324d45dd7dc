/*
 * Spring Data JPA access to stored formatted Oozie job definitions, keyed by the composite
 * OozieFormattedJobDefinitionPK; the formatted job definition service uses it for lookup and
 * creation.
 */
package com.wellerix.migration.cma.core.transitions.configuration.oozie.job_definitions.formatted;

import com.wellerix.migration.cma.commons.domain.scan.workload.OozieFormattedJobDefinition;
import com.wellerix.migration.cma.commons.domain.scan.workload.OozieFormattedJobDefinitionPK;

import org.springframework.data.jpa.repository.JpaRepository;

public interface OozieFormattedJobDefinitionRepository extends
        JpaRepository<OozieFormattedJobDefinition, OozieFormattedJobDefinitionPK> {

  /**
   * Derived query on all three fields; it returns null when no row matches.
   */
  OozieFormattedJobDefinition findBySourceServerIdAndSourceClusterIdAndPath(Long sourceServerId, String sourceClusterId, String path);
}
