/*
 * Immutable holder for everything needed to generate Ansible assets for one transition: the source
 * and target clusters with their managed-cluster records, SSH key files, path settings, the
 * cluster services, a command execution id, the connection type and the current host group. Lombok
 * generates the getters and a builder, and the final fields are set once through that builder.
 */
package com.wellerix.migration.cma.master.commons.ansible;

import com.wellerix.migration.cma.master.commons.ansible.inventories.InventoryHostGroup;
import com.wellerix.migration.cma.master.commons.domain.clusters.Cluster;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedCluster;
import com.wellerix.migration.cma.master.commons.domain.transitions.Transition;

import java.util.Set;

import lombok.Builder;
import lombok.Data;

import org.apache.commons.text.StringSubstitutor;

/**
 * Generator data required to generate Ansible assets.
 *
 */
@Data
@Builder
public class GeneratorData {
    private final Cluster sourceCluster;
    private final ManagedCluster source;
    private final Cluster targetCluster;
    private final ManagedCluster target;
    private final Transition transition;
    private final String sourceSshKeyFile;
    private final String targetSshKeyFile;
    private final StringSubstitutor pathVariableSubstitutor;
    private final Set<String> clusterServices;
    private final String cmaRootDir;
    private final String varsDefinitionPath;
    private final String inventoryDefinitionPath;
    /**
     * A boxed Long, so the builder leaves it null when no execution id is supplied.
     */
    private final Long commandExecutionId;
    private final ConnectionType connectionType;
    private final InventoryHostGroup currentHostGroup;
}
