/*
 * REST resource that lists a managed cluster's Oozie job definitions as a page of views, and the
 * Hive SQL paths found in them. Each handler reads the managedClusterId field, which this class
 * only receives through its Lombok setter, so the id must be set before either handler runs.
 * Filtering and paging are handed to OozieJobDefinitionService and OozieHiveSqlService, and the
 * mappers turn the entities into views inside the same transaction.
 */
package com.wellerix.migration.cma.master.core.sources.scan.workload.oozie;

import com.wellerix.migration.cma.master.commons.core.RestResource;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;
import com.wellerix.migration.cma.master.commons.domain.scan.workload.OozieHiveSqlPath;
import com.wellerix.migration.cma.master.commons.domain.scan.workload.OozieJobDefinition;
import com.wellerix.migration.cma.master.core.sources.scan.workload.oozie.definitions.OozieJobDefinitionMapper;
import com.wellerix.migration.cma.master.core.sources.scan.workload.oozie.definitions.OozieJobDefinitionService;
import com.wellerix.migration.cma.master.core.sources.scan.workload.oozie.hivesql.OozieHiveSqlMapper;
import com.wellerix.migration.cma.master.core.sources.scan.workload.oozie.hivesql.OozieHiveSqlService;

import jakarta.annotation.security.RolesAllowed;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.Response;

import java.util.List;
import java.util.Optional;

import lombok.Setter;

import org.springframework.data.domain.Page;
import org.springframework.transaction.annotation.Transactional;

@RestResource
@RolesAllowed("ROLE_CMA_MIGRATOR")
public class SourceOozieJobDefinitionResource {

    /**
     * Mutable per-resource state rather than a path parameter; both handlers use its value as it
     * is when they run.
     */
    @Setter
    private ManagedClusterPK managedClusterId;

    private final OozieJobDefinitionService oozieJobDefinitionService;
    private final OozieHiveSqlService oozieHiveSQLService;

    public SourceOozieJobDefinitionResource(OozieJobDefinitionService oozieJobDefinitionService, OozieHiveSqlService oozieHiveSQLService) {
        this.oozieJobDefinitionService = oozieJobDefinitionService;
        this.oozieHiveSQLService = oozieHiveSQLService;
    }

    /**
     * Defaults apply for absent parameters: page 0, size 50, no keyword and onlyWithHiveSqlFiles
     * false. An absent label parameter reaches the service as an empty list, and an absent
     * transitionId as null.
     */
    @GET
    @Transactional
    public Response getOozieJobDefinitions(@QueryParam("pageNumber") Optional<Integer> pageNumber,
                                           @QueryParam("pageSize") Optional<Integer> pageSize,
                                           @QueryParam("keyword") Optional<String> keyword,
                                           @QueryParam("label") List<Integer> labels,
                                           @QueryParam("transitionId") Long transitionId,
                                           @QueryParam("onlyWithHiveSqlFiles") Optional<Boolean> onlyWithHiveSqlFiles) {
        // When transitionId is not null, the service filters by the transition and ignores
        // managedClusterId and onlyWithHiveSqlFiles.
        Page<OozieJobDefinition> page = oozieJobDefinitionService.getOozieJobDefinition(managedClusterId, pageNumber.orElse(0), pageSize.orElse(50),
                keyword.orElse(null), labels, transitionId, onlyWithHiveSqlFiles.orElse(false));
        // Mapping happens inside the transaction, so lazily loaded label versions can still be
        // read while the views are built.
        return Response.status(Response.Status.OK).entity(OozieJobDefinitionMapper.toOozieJobDefinitionViews(page)).build();
    }

    @GET
    @Path("/hive-sql")
    @Transactional
    public Response getOozieHiveSqls(@QueryParam("keyword") Optional<String> keyword,
                                     @QueryParam("label") List<Integer> labels) {
        List<OozieHiveSqlPath> hiveSQL = oozieHiveSQLService.getOozieHiveSqlPaths(managedClusterId, keyword.orElse(null), labels);
        return Response.ok().entity(OozieHiveSqlMapper.toOozieHiveSQLViews(hiveSQL)).build();
    }
}
