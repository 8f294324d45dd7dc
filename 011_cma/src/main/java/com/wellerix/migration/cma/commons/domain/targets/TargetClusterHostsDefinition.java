package com.wellerix.migration.cma.commons.domain.targets;

import jakarta.persistence.Embeddable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Label and description of the hosts field of a target type.
 */
@Embeddable
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class TargetClusterHostsDefinition {
    private String name;
    private String description;
}
