/*
 * Spring Data repository for transition creation events with Long ids, which also takes the
 * operations of ExtendedJpaRepository. Each query is derived from its method name and filters by
 * source cluster and, optionally, message.
 */
package com.wellerix.migration.am2cm.server.transitions.event_logs;

import com.wellerix.migration.am2cm.server.core.repositories.ExtendedJpaRepository;
import com.wellerix.migration.cma.commons.domain.sources.SourceClusterPK;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionCreationEvent;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;

public interface TransitionCreationEventRepository extends JpaRepository<TransitionCreationEvent, Long>, ExtendedJpaRepository<TransitionCreationEvent> {

    List<TransitionCreationEvent> findAllBySourceClusterId(SourceClusterPK sourceClusterId);

    Optional<TransitionCreationEvent> findFirstBySourceClusterIdAndMessage(SourceClusterPK sourceClusterId, String message);

    /**
     * When several rows share a cluster and message, the one with the highest retry count is
     * returned, which is the row of the latest retry round.
     */
    Optional<TransitionCreationEvent> findFirstBySourceClusterIdAndMessageOrderByNumberOfRetriesDesc(SourceClusterPK sourceClusterId, String message);
}
