package com.wellerix.migration.am2cm.server.transitions.vars;

import com.wellerix.migration.cma.commons.domain.transitions.TransitionVarHistory;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionVarHistoryPK;

import java.util.Optional;

import javax.persistence.LockModeType;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Lock;

public interface TransitionVarHistoryRepository extends JpaRepository<TransitionVarHistory, TransitionVarHistoryPK> {

    /**
     * Takes a pessimistic write lock on the newest history row of the transition, so the row used
     * to derive the next id cannot be changed by another transaction until this one ends.
     */
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    Optional<TransitionVarHistory> findFirstByTransitionIdOrderByCreatedOnDesc(Long transitionId);
}
