/*
 * Spring Data JPA repository for transition variables; the derived query returns one transition's
 * variables whose group name matches the given value.
 */
package com.wellerix.migration.am2cm.server.transitions.vars;

import com.wellerix.migration.cma.commons.domain.transitions.TransitionVar;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionVarPK;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface TransitionVarRepository extends JpaRepository<TransitionVar, TransitionVarPK> {

    List<TransitionVar> getTransitionVarByTransitionIdAndGroupName(Long transitionId, String groupName);
}
