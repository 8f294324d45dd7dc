/*
 * Spring Data repository for target servers, adding derived queries that find the first server for
 * a source server, optionally narrowed to one transition type, returning an empty Optional when
 * none match.
 */
package com.wellerix.migration.am2cm.server.cm.servers;

import com.wellerix.migration.am2cm.server.core.repositories.ExtendedJpaRepository;
import com.wellerix.migration.cma.commons.domain.targets.TargetServer;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionTypes;

import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;

/**
 * A repository for managing Target Server entities and its entities' relatives.
 */
public interface TargetServerRepository extends JpaRepository<TargetServer, Long>, ExtendedJpaRepository<TargetServer> {
  Optional<TargetServer> findFirstBySourceServerId(Long sourceServerId);
  /**
   * Used by public-cloud creation both to reuse a server for the same source and type and to find
   * a data-migration server to copy from.
   */
  Optional<TargetServer> findFirstBySourceServerIdAndTransitionTypeId(Long sourceServerId, TransitionTypes transitionTypeId);
}
