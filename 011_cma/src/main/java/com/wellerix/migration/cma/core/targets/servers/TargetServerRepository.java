/*
 * Spring Data repository for TargetServer entities with Long ids, combining JpaRepository and
 * ExtendedJpaRepository; Spring Data derives each finder's query from its method name and returns
 * the first match or an empty Optional.
 */
package com.wellerix.migration.cma.core.targets.servers;

import com.wellerix.migration.cma.commons.core.repositories.ExtendedJpaRepository;
import com.wellerix.migration.cma.commons.domain.targets.TargetServer;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionTypes;

import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;

/**
 * Target Server repository
 */
public interface TargetServerRepository extends JpaRepository<TargetServer, Long>, ExtendedJpaRepository<TargetServer> {
    Optional<TargetServer> findFirstByServerUrl(String serverUrl);

    Optional<TargetServer> findFirstBySourceServerId(Long sourceServerId);

    /**
     * Narrows the findFirstBySourceServerId lookup by also requiring an equal transition type.
     */
    Optional<TargetServer> findFirstBySourceServerIdAndTransitionTypeId(Long sourceServerId, TransitionTypes transitionType);
}
