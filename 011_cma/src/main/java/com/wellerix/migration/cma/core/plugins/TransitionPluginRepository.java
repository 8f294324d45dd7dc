package com.wellerix.migration.cma.core.plugins;

import com.wellerix.migration.cma.commons.domain.transitions.TransitionPlugin;

import org.springframework.data.jpa.repository.JpaRepository;

/**
 * This repository contains the transition plugins.
 *
 */
public interface TransitionPluginRepository extends JpaRepository<TransitionPlugin, String> {
}
