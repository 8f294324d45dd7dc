package com.wellerix.migration.cma.commons.domain.targets;

import jakarta.persistence.Embeddable;
import jakarta.persistence.Transient;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * How a target type's server is shown and asked for, with the instances the definition lists.
 */
@Embeddable
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class TargetServerDefinition {
    private String name;
    private String svgIcon;
    private String userFieldLabel;
    private String passwordFieldLabel;
    private String serverFieldLabel;
    private String repoBaseUrl;

    /**
     * Read from the definition file only; the type keeps them in its own collection.
     */
    @Transient
    private List<TargetServerInstanceDefinition> instances;
}
