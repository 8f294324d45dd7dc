package com.wellerix.migration.cma.commons.domain.targets;

import jakarta.persistence.Column;
import jakarta.persistence.Embeddable;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A cluster creation option a target type offers, and which inputs it asks for.
 */
@Embeddable
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class TargetClusterCreationDefinition {
    @Enumerated(EnumType.STRING)
    @Column(name = "option")
    private TargetClusterCreationDefinitionType option;
    private String label;
    private String description;
    private boolean specifySource;
    private boolean specifyHosts;
}
