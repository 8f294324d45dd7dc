/*
 * Spring Data JPA repository for TransitionPlugin entities. Spring generates its implementation at
 * runtime, and the id type is declared as Long.
 */
package com.wellerix.migration.am2cm.server.plugins;

import com.wellerix.migration.cma.commons.domain.transitions.TransitionPlugin;

import org.springframework.data.jpa.repository.JpaRepository;

public interface TransitionPluginRepository extends JpaRepository<TransitionPlugin, Long> {
}
