/*
 * Spring Data JPA repository for transition commands, keyed by the composite step-and-command key.
 */
package com.wellerix.migration.am2cm.server.transitions.commands;

import org.springframework.data.jpa.repository.JpaRepository;

public interface TransitionCommandRepository
    extends JpaRepository<TransitionCommand, TransitionCommandPK> {

}
