/*
 * Spring Data JPA repository for formatted Oozie job definitions, keyed by a composite primary
 * key. Its derived query returns the one definition stored for a server, cluster and path, or null
 * when none matches.
 */
package com.wellerix.migration.cma.master.core.configurations.oozie.job_definitions.formatted;

import com.wellerix.migration.cma.master.commons.domain.scan.workload.OozieFormattedJobDefinition;
import com.wellerix.migration.cma.master.commons.domain.scan.workload.OozieFormattedJobDefinitionPK;

import org.springframework.data.jpa.repository.JpaRepository;

public interface OozieFormattedJobDefinitionRepository extends JpaRepository<OozieFormattedJobDefinition, OozieFormattedJobDefinitionPK> {
    OozieFormattedJobDefinition findByServerIdAndClusterIdAndPath(Long serverId, String clusterId, String path);
}
