/*
 * Carries the input for creating a migration plan: source and target server and cluster,
 * transition type, name, an optional description and extra properties. Its Bean Validation
 * constraints are checked wherever the request is marked @Valid.
 */
package com.wellerix.migration.cma.master.core.plans;

import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionTypes;

import jakarta.validation.constraints.Min;
import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;

import java.util.Map;

import lombok.Builder;

/**
 * Only description may be null, and both server ids must be at least 1.
 */
@Builder
public record CreatePlanRequest(@NotNull @Min(1) Long sourceServerId,
                                @NotBlank String sourceClusterId,
                                @NotNull @Min(1) Long targetServerId,
                                @NotBlank String targetClusterId,
                                @NotNull TransitionTypes transitionTypeId,
                                @NotBlank String name,
                                String description,
                                @NotNull Map<String, Object> additionalRequestProperties) {
}
