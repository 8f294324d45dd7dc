/*
 * Spring Data JPA repository for TargetServer entities with Long ids, plus the
 * ExtendedJpaRepository methods.
 */
package com.wellerix.migration.am2cm.server.cm.servers;

import com.wellerix.migration.am2cm.server.core.repositories.ExtendedJpaRepository;
import com.wellerix.migration.cma.commons.domain.targets.TargetServer;

import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;

public interface TargetServerRepository extends JpaRepository<TargetServer, Long>, ExtendedJpaRepository<TargetServer> {
    /**
     * Derived query that returns the first match, or empty if no target server has this source
     * server id.
     */
    Optional<TargetServer> findFirstBySourceServerId(final Long sourceServerId);
}
