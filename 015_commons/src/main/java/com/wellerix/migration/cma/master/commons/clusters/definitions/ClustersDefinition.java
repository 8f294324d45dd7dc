/*
 * Plain Lombok data holder with getters, setters, equals, a builder and both constructors, with no
 * validation; the nested ClusterTypeDefinition carries each type's names, icon, SSH defaults,
 * server and hosts definitions, and creation steps.
 */
package com.wellerix.migration.cma.master.commons.clusters.definitions;

import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterCreationDefinition;
import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterTypeClassId;
import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterTypeId;
import com.wellerix.migration.cma.master.commons.domain.servers.ServerCreationDefinition;
import com.wellerix.migration.cma.master.commons.domain.targets.TargetClusterHostsDefinition;
import com.wellerix.migration.cma.master.commons.domain.targets.TargetServerDefinition;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Root of the clusters definition YAML: the cluster type classes, the cluster types and, per
 * cluster type, the paths of its inventory, vars and settings definitions.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ClustersDefinition {

    /**
     * Left unset through the builder or the no-args constructor, each of these lists stays null
     * rather than empty, so readers must check for null.
     */
    private List<ClusterTypeClassDefinition> clusterTypeClasses;
    private List<ClusterTypeDefinition> clusterTypes;
    private List<ClusterDefinition> clusterDefinitions;

    /**
     * One cluster type as the file describes it.
     */
    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class ClusterTypeDefinition {
        private ClusterTypeId type;
        private ClusterTypeClassId classId;
        private String name;
        private String shortName;
        private String svgIcon;
        /**
         * Being primitive, these flags default to false when not set.
         */
        private boolean configureSsh;
        private boolean autoConfigureSsh;
        /**
         * An unset port stays 0, which is not a usable SSH port, while an unset default user stays
         * null.
         */
        private int defaultSshPort;
        private String defaultSshUser;
        private TargetServerDefinition server;
        private TargetClusterHostsDefinition hosts;
        /**
         * Like the top-level lists, these are null when not set.
         */
        private List<ClusterCreationDefinition> configureCluster;
        private List<ServerCreationDefinition> configureServer;
    }
}
