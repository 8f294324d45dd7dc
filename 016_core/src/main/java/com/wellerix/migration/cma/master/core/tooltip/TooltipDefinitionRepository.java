/*
 * Spring Data JPA repository for TooltipDefinition entities keyed by their String id.
 */
package com.wellerix.migration.cma.master.core.tooltip;

import com.wellerix.migration.cma.master.commons.domain.tooltip.TooltipDefinition;

import org.springframework.data.jpa.repository.JpaRepository;

public interface TooltipDefinitionRepository extends JpaRepository<TooltipDefinition, String> {
}
