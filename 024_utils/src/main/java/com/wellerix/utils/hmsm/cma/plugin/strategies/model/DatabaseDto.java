package com.wellerix.utils.hmsm.cma.plugin.strategies.model;

import jakarta.validation.constraints.NotBlank;

import lombok.Builder;

/**
 * Record representing a database from HMS export.
 */
@Builder
public record DatabaseDto(
    @NotBlank(message = "Database name is required")
    String name,

    @NotBlank(message = "Database location is required")
    String location,

    String ownerName,

    String ownerType,

    @NotBlank(message = "Platform type is required")
    String platformType,

    @NotBlank(message = "HCFS namespace is required")
    String hcfsNamespace
) {
}
