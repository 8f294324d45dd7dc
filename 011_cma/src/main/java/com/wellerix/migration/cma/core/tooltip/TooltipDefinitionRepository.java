package com.wellerix.migration.cma.core.tooltip;

import com.wellerix.migration.cma.commons.domain.tooltip.TooltipDefinition;

import org.springframework.data.jpa.repository.JpaRepository;

/**
 * Repository for managing Tooltip Definitions.
 */
public interface TooltipDefinitionRepository extends JpaRepository<TooltipDefinition, String> {
}
