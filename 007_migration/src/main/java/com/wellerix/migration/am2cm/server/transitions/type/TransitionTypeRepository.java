package com.wellerix.migration.am2cm.server.transitions.type;

import com.wellerix.migration.am2cm.server.transitions.TransitionTypes;

import org.springframework.data.jpa.repository.JpaRepository;

/**
 * Repository API for {@link TransitionType} entities.
 */
public interface TransitionTypeRepository extends JpaRepository<TransitionType, TransitionTypes> {

}
