/*
 * Embeddable value for one server creation option of a target type: its kind, the label and
 * description shown, and flags for whether the user must give a port, hosts or a server URL.
 */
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
 * A server creation option a target type offers, and which inputs it asks for.
 */
@Embeddable
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class TargetServerCreationDefinition {
    @Enumerated(EnumType.STRING)
    @Column(name = "option")
    private TargetServerCreationDefinitionType option;
    private String label;
    private String description;
    private boolean specifyPort;
    private boolean specifyHosts;
    private boolean specifyServerUrl;
}
