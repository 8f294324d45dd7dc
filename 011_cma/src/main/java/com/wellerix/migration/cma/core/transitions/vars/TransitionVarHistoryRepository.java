package com.wellerix.migration.cma.core.transitions.vars;

import com.wellerix.migration.cma.commons.domain.transitions.TransitionVarHistory;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionVarHistoryPK;

import jakarta.persistence.LockModeType;

import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Lock;

public interface TransitionVarHistoryRepository extends JpaRepository<TransitionVarHistory, TransitionVarHistoryPK> {
    /**
     * The pessimistic write lock on the latest row is held until the calling transaction ends.
     * "Latest" is by creation time, not by highest id.
     */
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    Optional<TransitionVarHistory> findFirstByTransitionIdOrderByCreatedOnDesc(Long transitionId);
}
