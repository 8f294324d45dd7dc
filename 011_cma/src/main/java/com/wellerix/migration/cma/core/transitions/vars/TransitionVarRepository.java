/*
 * Spring Data JPA repository for transition variables that also mixes in the project's extended
 * repository. Its one query, derived from the method name, returns the variables of one transition
 * within one group.
 */
package com.wellerix.migration.cma.core.transitions.vars;

import com.wellerix.migration.cma.commons.core.repositories.ExtendedJpaRepository;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionVar;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionVarPK;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface TransitionVarRepository
        extends JpaRepository<TransitionVar, TransitionVarPK>, ExtendedJpaRepository<TransitionVar> {

    List<TransitionVar> getTransitionVarByTransitionIdAndGroupName(Long transitionId, String groupName);
}
