package com.wellerix.migration.cma.master.commons.domain.targets;

import jakarta.persistence.Embeddable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * How the hosts field of a cluster type is shown: its label and description.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Embeddable
public class TargetClusterHostsDefinition {
    private String name;
    private String description;
}
