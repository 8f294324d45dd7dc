/*
 * Serves REST reads of one source's Oozie job definitions and their Hive SQL paths. A caller must
 * set sourceId before a request is handled, because both GET handlers pass it to the services to
 * scope their queries. The base path returns a page of job definitions filtered by keyword,
 * labels, transition and whether Hive SQL files are present. The /hive-sql subpath returns the
 * matching Hive SQL paths. Each service result goes through its mapper into view objects and is
 * returned with status 200.
 */
package com.wellerix.migration.cma.core.sources.scan.workload.oozie;

import com.wellerix.migration.cma.commons.core.RestResource;
import com.wellerix.migration.cma.commons.domain.scan.workload.OozieHiveSqlPath;
import com.wellerix.migration.cma.commons.domain.scan.workload.OozieJobDefinition;
import com.wellerix.migration.cma.commons.domain.sources.SourcePK;
import com.wellerix.migration.cma.core.sources.scan.workload.oozie.definitions.OozieJobDefinitionMapper;
import com.wellerix.migration.cma.core.sources.scan.workload.oozie.definitions.OozieJobDefinitionService;
import com.wellerix.migration.cma.core.sources.scan.workload.oozie.hivesql.OozieHiveSqlMapper;
import com.wellerix.migration.cma.core.sources.scan.workload.oozie.hivesql.OozieHiveSqlService;

import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.Response;

import java.util.List;
import java.util.Optional;

import lombok.Setter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.domain.Page;
import org.springframework.transaction.annotation.Transactional;

@RestResource
public class SourceOozieJobDefinitionResource {
    private static final Logger LOGGER = LoggerFactory.getLogger(SourceOozieJobDefinitionResource.class);

    /**
     * Mutable per-instance state read by both handlers; if it is never set, null is passed to the
     * services as it stands.
     */
    @Setter
    private SourcePK sourceId;
    private final OozieJobDefinitionService oozieJobDefinitionService;
    /**
     * The Hive SQL service backs only the /hive-sql handler, while the job definition service
     * backs only the base path.
     */
    private final OozieHiveSqlService oozieHiveSQLService;

    public SourceOozieJobDefinitionResource(OozieJobDefinitionService oozieJobDefinitionService,
                                            OozieHiveSqlService oozieHiveSQLService) {
        this.oozieJobDefinitionService = oozieJobDefinitionService;
        this.oozieHiveSQLService = oozieHiveSQLService;
    }

    @GET
    @Transactional
    public Response getOozieJobDefinitions(@QueryParam("pageNumber") Optional<Integer> pageNumber,
                                           @QueryParam("pageSize") Optional<Integer> pageSize,
                                           @QueryParam("keyword") Optional<String> keyword,
                                           @QueryParam("label") List<String> labels,
                                           @QueryParam("transitionId") Long transitionId,
                                           @QueryParam("onlyWithHiveSqlFiles") Optional<Boolean> onlyWithHiveSqlFiles) {
        // Missing parameters default to page 0, size 50, no keyword and onlyWithHiveSqlFiles
        // false. Labels are passed as received, and an absent transitionId arrives as null.
        Page<OozieJobDefinition> page =
                oozieJobDefinitionService.getOozieJobDefinition(sourceId,
                        pageNumber.orElse(0),
                        pageSize.orElse(50),
                        keyword.orElse(null),
                        labels,
                        transitionId,
                        onlyWithHiveSqlFiles.orElse(false));

        // The mapper receives the whole Page rather than only its content list.
        return Response.status(Response.Status.OK).
                entity(OozieJobDefinitionMapper.toOozieJobDefinitionViews(page)).build();
    }

    @GET
    @Path("/hive-sql")
    @Transactional
    public Response getOozieHiveSqls(@QueryParam("keyword") Optional<String> keyword,
                                     @QueryParam("label") List<String> labels) {

        // Returns the source's Hive SQL paths that match the filters in one unpaged list.
        List<OozieHiveSqlPath> hiveSQL = oozieHiveSQLService.getOozieHiveSqlPaths(sourceId, keyword.orElse(null), labels);

        // Response.ok() gives the same 200 status as the explicit Response.Status.OK used by the
        // paged handler.
        return Response.ok().entity(OozieHiveSqlMapper.toOozieHiveSQLViews(hiveSQL)).build();
    }
}
