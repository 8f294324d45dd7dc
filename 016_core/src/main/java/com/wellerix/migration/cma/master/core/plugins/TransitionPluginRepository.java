/*
 * Spring Data JPA repository for TransitionPlugin entities, keyed by the String plugin id.
 */
package com.wellerix.migration.cma.master.core.plugins;

import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionPlugin;

import org.springframework.data.jpa.repository.JpaRepository;

public interface TransitionPluginRepository extends JpaRepository<TransitionPlugin, String> {
}
