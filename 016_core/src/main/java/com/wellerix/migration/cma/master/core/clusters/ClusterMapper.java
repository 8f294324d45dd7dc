/*
 * Converts ClusterType domain objects into ClusterTypeView objects for display. Only static
 * methods are used; there is no state other than a constant default server definition. Each view
 * nests a type-class view, which nests a server view. The server view's user and password field
 * labels come from the cluster type's own server definition or, if that is null, from the default.
 * The definition lists are copied into new ArrayLists, so the view does not share list instances
 * with the domain object.
 */
package com.wellerix.migration.cma.master.core.clusters;

import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterType;
import com.wellerix.migration.cma.master.commons.domain.targets.TargetServerDefinition;
import com.wellerix.migration.cma.master.core.clusters.types.ClusterTypeView;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Static utility; it cannot be instantiated.
 */
public class ClusterMapper {

    /**
     * Used only when a cluster type has no server definition. It supplies just the two field
     * labels.
     */
    public static final TargetServerDefinition DEFAULT_SERVER_DEFINITION =
            TargetServerDefinition.builder()
                    .userFieldLabel("Admin User")
                    .passwordFieldLabel("Admin Password")
                    .build();

    private ClusterMapper() {}


    /**
     * Maps each element in order. toList() returns an unmodifiable list, and a null element fails
     * in toClusterTypeView.
     */
    public static List<ClusterTypeView> toClusterTypeViews(List<ClusterType> clusterTypes) {
        return clusterTypes.stream().map(ClusterMapper::toClusterTypeView).toList();
    }

    public static ClusterTypeView toClusterTypeView(ClusterType clusterType) {

        // Only the two label fields are read from this definition; the server name and icon come
        // from the type class instead.
        TargetServerDefinition server = Optional.ofNullable(clusterType.getServer()).orElse(DEFAULT_SERVER_DEFINITION);

        // getType() and getTypeClass() must be non-null, and so must the three definition lists,
        // because new ArrayList rejects a null collection. The copies are shallow, so the elements
        // are shared with the domain object.
        return ClusterTypeView.builder()
                .type(clusterType.getType().name())
                .name(clusterType.getName())
                .svgIcon(clusterType.getSvgIcon())
                .configureSsh(clusterType.isConfigureSsh())
                .autoConfigureSsh(clusterType.isAutoConfigureSsh())
                .defaultSshPort(clusterType.getDefaultSshPort())
                .defaultSshUser(clusterType.getDefaultSshUser())
                .typeClass(ClusterTypeView.ClusterTypeClassView.builder()
                        .classId(clusterType.getTypeClass().getClassId())
                        .name(clusterType.getTypeClass().getName())
                        .svgIcon(clusterType.getTypeClass().getSvgIcon())
                        .server(ClusterTypeView.ServerTypeView.builder()
                                .name(clusterType.getTypeClass().getServerName())
                                .svgIcon(clusterType.getTypeClass().getServerSvgIcon())
                                .passwordFieldLabel(server.getPasswordFieldLabel())
                                .userFieldLabel(server.getUserFieldLabel())
                                .build())
                        .serverInstanceDefinitions(new ArrayList<>(clusterType.getServerInstanceDefinitions()))
                        .build())
                .clusterCreationDefinitions(new ArrayList<>(clusterType.getClusterCreationDefinitions()))
                .serverCreationDefinitions(new ArrayList<>(clusterType.getServerCreationDefinitions()))
                .build();
    }

}
