/*
 * Spring Data JPA repository for transition creation events with Long ids, with derived queries
 * that list, find and delete events by their source cluster key.
 */
package com.wellerix.migration.am2cm.server.transitions.event_logs;

import com.wellerix.migration.am2cm.server.core.repositories.ExtendedJpaRepository;
import com.wellerix.migration.cma.commons.domain.sources.SourceClusterPK;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionCreationEvent;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;

public interface TransitionCreationEventRepository extends JpaRepository<TransitionCreationEvent, Long>, ExtendedJpaRepository<TransitionCreationEvent> {
  List<TransitionCreationEvent> findAllBySourceClusterId(SourceClusterPK sourceServerClusterId);
  void deleteAllBySourceClusterId(SourceClusterPK sourceServerClusterId);
  Optional<TransitionCreationEvent> findFirstBySourceClusterIdAndMessage(SourceClusterPK sourceClusterId, String message);
  /**
   * Returns the row with the highest retry count for the message, which the service treats as that
   * message's row in the current attempt.
   */
  Optional<TransitionCreationEvent> findFirstBySourceClusterIdAndMessageOrderByNumberOfRetriesDesc(SourceClusterPK sourceClusterId, String message);
}
