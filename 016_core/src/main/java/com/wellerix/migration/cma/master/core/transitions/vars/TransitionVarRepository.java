/*
 * Spring Data repository for TransitionVar rows keyed by TransitionVarPK that also takes in
 * ExtendedJpaRepository.
 */
package com.wellerix.migration.cma.master.core.transitions.vars;

import com.wellerix.migration.cma.master.commons.core.repositories.ExtendedJpaRepository;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionVar;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionVarPK;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface TransitionVarRepository extends JpaRepository<TransitionVar, TransitionVarPK>, ExtendedJpaRepository<TransitionVar> {
    /**
     * The query is derived from the method name. A row must match both transitionId and groupName,
     * and no match gives an empty list.
     */
    List<TransitionVar> getTransitionVarByTransitionIdAndGroupName(Long transitionId, String groupName);
}
