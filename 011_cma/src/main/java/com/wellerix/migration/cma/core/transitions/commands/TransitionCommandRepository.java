/*
 * Spring Data JPA repository for transition commands, keyed by the composite TransitionCommandPK
 * of step id and command id.
 */
package com.wellerix.migration.cma.core.transitions.commands;

import com.wellerix.migration.cma.commons.domain.transitions.TransitionCommand;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionCommandPK;

import org.springframework.data.jpa.repository.JpaRepository;

public interface TransitionCommandRepository extends JpaRepository<TransitionCommand, TransitionCommandPK> {

}
