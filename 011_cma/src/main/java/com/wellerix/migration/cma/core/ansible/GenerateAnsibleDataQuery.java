/*
 * Immutable input for generating Ansible data: the transition, a substitutor for path variables,
 * the vars and inventory definition paths, the plugin directory, and the source and target sides
 * with their servers and cluster ids.
 */
package com.wellerix.migration.cma.core.ansible;

import com.wellerix.migration.cma.commons.domain.sources.Source;
import com.wellerix.migration.cma.commons.domain.sources.SourceServer;
import com.wellerix.migration.cma.commons.domain.targets.Target;
import com.wellerix.migration.cma.commons.domain.targets.TargetServer;
import com.wellerix.migration.cma.commons.domain.transitions.Transition;

import lombok.Data;
import lombok.experimental.SuperBuilder;
import org.apache.commons.text.StringSubstitutor;

/**
 * SuperBuilder lets subclasses extend this builder; Data adds getters, equals, hashCode and
 * toString but no setters, since every field is final.
 */
@Data
@SuperBuilder
public class GenerateAnsibleDataQuery {
    private final Transition transition;
    private final StringSubstitutor pathVariableSubstitutor;
    private final String varsDefinitionPath;
    private final String inventoryDefinitionPath;
    private final String pluginDir;
    private final Source source;
    private final SourceServer sourceServer;
    private final String sourceClusterId;
    private final Target target;
    private final TargetServer targetServer;
    private final String targetClusterId;
    /**
     * The source or target command execution the data is generated for, or null for a transition.
     */
    private final Long commandExecutionId;
}
