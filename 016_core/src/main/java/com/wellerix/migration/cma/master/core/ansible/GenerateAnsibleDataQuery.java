package com.wellerix.migration.cma.master.core.ansible;

import com.wellerix.migration.cma.master.commons.ansible.ConnectionType;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedCluster;
import com.wellerix.migration.cma.master.commons.domain.servers.Server;
import com.wellerix.migration.cma.master.commons.domain.transitions.Transition;

import lombok.Data;
import lombok.experimental.SuperBuilder;
import org.apache.commons.text.StringSubstitutor;

/**
 * What an Ansible sandbox is generated for: a transition (source and target side), or a single
 * source or target cluster command execution.
 */
@Data
@SuperBuilder
public class GenerateAnsibleDataQuery {
    private final Transition transition;
    private final Server sourceServer;
    private final String clusterId;
    private final ManagedCluster source;
    private final Server targetServer;
    private final String targetClusterId;
    private final ManagedCluster target;
    private final Long commandExecutionId;
    private final ConnectionType connectionType;
    private final StringSubstitutor pathVariableSubstitutor;
    private final String varsDefinitionPath;
    private final String inventoryDefinitionPath;
}
