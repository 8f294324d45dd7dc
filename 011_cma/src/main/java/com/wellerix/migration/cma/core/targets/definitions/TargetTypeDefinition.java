/*
 * Mutable holder for one target type entry: its id and display data, SSH defaults, and the server,
 * hosts, cluster creation and server creation definitions.
 */
package com.wellerix.migration.cma.core.targets.definitions;

import com.wellerix.migration.cma.commons.domain.targets.TargetClusterCreationDefinition;
import com.wellerix.migration.cma.commons.domain.targets.TargetClusterHostsDefinition;
import com.wellerix.migration.cma.commons.domain.targets.TargetServerCreationDefinition;
import com.wellerix.migration.cma.commons.domain.targets.TargetServerDefinition;
import com.wellerix.migration.cma.commons.targets.TargetTypeId;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A target type as written in the targets definition file.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class TargetTypeDefinition {
    private TargetTypeId type;
    private String name;
    private String shortName;
    private String svgIcon;
    /**
     * The primitive flags and the port read as false and 0 when unset, while the object fields
     * stay null.
     */
    private boolean configureSsh;
    private int defaultSshPort;
    private String defaultSshUser;
    private boolean autoConfigureSsh;
    private TargetServerDefinition server;
    private TargetClusterHostsDefinition hosts;
    /**
     * Two separate lists of creation definitions, one for the cluster and one for the server;
     * either is null when unset.
     */
    private List<TargetClusterCreationDefinition> configureCluster;
    private List<TargetServerCreationDefinition> configureServer;
}
