package com.wellerix.utils.hmsm.cma.plugin.strategies.model;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotEmpty;

import java.util.List;
import java.util.Map;

import lombok.Builder;

/**
 * Record representing a table from HMS export.
 */
@Builder
public record TableDto(
    @NotBlank(message = "Table name is required")
    String name,

    @NotBlank(message = "Table location is required")
    String location,

    /**
     * Optional target location for the table.
     */
    String newLocation,

    /**
     * List of strings representing the table definition.
     */
    @NotEmpty(message = "Table definition is required")
    List<String> definition,

    String owner,

    /**
     * Optional partitions of the table.
     */
    Map<String, String> partitions
) {
}
