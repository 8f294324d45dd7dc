package com.wellerix.migration.cma.commons.domain.targets;

import jakarta.persistence.Embeddable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A known server instance of a target type (for example a control-plane region) by its API URL.
 */
@Embeddable
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class TargetServerInstanceDefinition {
    private String name;
    private String apiUrl;
}
