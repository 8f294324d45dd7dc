/*
 * Serves the list of cluster types that can act as migration sources over a GET endpoint limited
 * to the ROLE_CMA_MIGRATOR role. It fetches every cluster type from ClusterTypeService, keeps
 * those whose class id is in a fixed allow set, and maps the survivors to views in their original
 * order.
 */
package com.wellerix.migration.cma.master.core.clusters.types;

import com.wellerix.migration.cma.master.commons.core.RestResource;
import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterTypeClassId;
import com.wellerix.migration.cma.master.core.sources.SourceMapper;

import jakarta.annotation.security.RolesAllowed;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.container.ResourceContext;

import java.util.List;
import java.util.Set;

import lombok.RequiredArgsConstructor;
import lombok.Setter;

@RequiredArgsConstructor
@RestResource
@RolesAllowed("ROLE_CMA_MIGRATOR")
public class SourceTypeResource {
    /**
     * The allow set is immutable, and calling contains with null on it throws
     * NullPointerException, so a cluster type with no class id fails the whole request.
     */
    public static final Set<ClusterTypeClassId> ENABLED_CLASS_IDS = Set.of(
        ClusterTypeClassId.CDH, ClusterTypeClassId.CDP_PVC_BASE, ClusterTypeClassId.DE_PVC_BASE);

    @Setter
    private ResourceContext context;
    private final ClusterTypeService clusterTypeService;

    @GET
    public List<SourceTypeView> getSourceTypes() {
        return SourceMapper.toSourceTypeViews(
            clusterTypeService.getClusterTypes()
                              .stream()
                              .filter(clusterType -> ENABLED_CLASS_IDS.contains(clusterType.getClassId()))
                              .toList()
        );
    }
}
