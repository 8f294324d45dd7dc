/*
 * Carries a transition, a path-variable substitutor, two definition paths and a plugin directory
 * as immutable fields; @SuperBuilder lets subclasses extend its builder with their own fields.
 */
package com.wellerix.migration.am2cm.server.ansible;

import com.wellerix.migration.cma.commons.domain.transitions.Transition;

import lombok.Data;
import lombok.experimental.SuperBuilder;
import org.apache.commons.text.StringSubstitutor;

@Data
@SuperBuilder
public class GenerateAnsibleDataQuery {
    private final Transition transition;
    private final StringSubstitutor pathVariableSubstitutor;
    private final String varsDefinitionPath;
    private final String inventoryDefinitionPath;
    private final String pluginDir;
}
