package com.wellerix.migration.cma.master.core.transitions.vars;

import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionVarHistory;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionVarHistoryPK;

import jakarta.persistence.LockModeType;

import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Lock;

public interface TransitionVarHistoryRepository extends JpaRepository<TransitionVarHistory, TransitionVarHistoryPK> {

    /**
     * Newest history row for a transition, read under a pessimistic write lock. Empty when the
     * transition has no history yet.
     */
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    Optional<TransitionVarHistory> findFirstByTransitionIdOrderByCreatedOnDesc(Long transitionId);
}
