/*
 * Gives JPA persistence for TransitionPlugin entities, whose primary key is the plugin's string
 * id.
 */
package com.wellerix.migration.am2cm.server.plugins;

import com.wellerix.migration.cma.commons.domain.transitions.TransitionPlugin;

import org.springframework.data.jpa.repository.JpaRepository;

public interface TransitionPluginRepository extends JpaRepository<TransitionPlugin,String>
{
}
