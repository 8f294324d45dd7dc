/*
 * REST endpoints over scanned Hive statements: list them page by page, summarise HQL files, list
 * by file path, export CSV, and read or replace a file's content. Each handler fills in defaults
 * for missing paging parameters and delegates to HiveStatementService, with statement pages turned
 * into views by HiveStatementMapper. The service takes the source server and cluster from the
 * context's transition, while transitionId goes to the listing and summary calls and into export
 * file names.
 */
package com.wellerix.migration.cma.plugins.pc.scan.workload.hive;

import com.wellerix.migration.am2cm.server.core.RestResource;
import com.wellerix.migration.cma.plugins.pc.scan.workload.hive.files.HiveSQLContentView;
import com.wellerix.migration.cma.plugins.pc.scan.workload.hive.files.HiveSQLFileView;

import java.util.Optional;

import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.StringUtils;
import org.springframework.data.domain.Page;

@RestResource
public class HiveStatementResource {

    /**
     * Package-private and mutable; filled through setTransitionId rather than the constructor.
     */
    Long transitionId;
    private final HiveStatementService hiveStatementService;

    public HiveStatementResource(final HiveStatementService hiveStatementService) {
        this.hiveStatementService = hiveStatementService;
    }

    /**
     * Uses page 0 with 50 statements when parameters are absent; page numbers are zero-based, as
     * they go straight to PageRequest.of.
     */
    @GET
    public Response getHiveStatements(@QueryParam("pageNumber") Optional<Integer> pageNumber,
                                      @QueryParam("pageSize") Optional<Integer> pageSize) {
        Page<HiveStatement> hiveStatements = hiveStatementService.getHiveStatements(
                transitionId,
                pageNumber.orElse(0),
                pageSize.orElse(50));
        return Response.ok(HiveStatementMapper.toHiveStatementViews(hiveStatements)).build();
    }

    /**
     * Returns the Page itself rather than a Response, with 20 files per page by default.
     */
    @GET
    @Path("/summary")
    public Page<HiveSQLFileView> getHiveSQLFileViews(@QueryParam("pageNumber") Optional<Integer> pageNumber,
                                             @QueryParam("pageSize") Optional<Integer> pageSize) {
        return hiveStatementService.getHiveSQLFileViews(transitionId,
                pageNumber.orElse(0),
                pageSize.orElse(20));
    }

    /**
     * Lists only statements whose stored path equals the given path exactly, 20 per page by
     * default.
     */
    @GET
    @Path("/path")
    public Response getHiveStatementByPath(@QueryParam("path") String path,
                                           @QueryParam("pageNumber") Optional<Integer> pageNumber,
                                           @QueryParam("pageSize") Optional<Integer> pageSize) {
        Page<HiveStatement> hiveStatements = hiveStatementService.getHiveStatementsByPath(
                path,
                pageNumber.orElse(0),
                pageSize.orElse(20));

        return Response.ok(HiveStatementMapper.toHiveStatementViews(hiveStatements)).build();
    }


    /**
     * A non-blank path exports that file's statements with Statement and Error columns; a blank or
     * missing path exports every statement of the cluster with an extra File column.
     */
    @GET
    @Path("/export")
    public Response exportHiveStatementsByPath(@QueryParam("path") String path) {

        if (StringUtils.isNotBlank(path)) {
            // Filename example: transition 7 and path /q/a.hql give "7_hive_statements- /q/a.csv";
            // every ".hql" in the path is replaced, and other extensions stay as they are.
            return Response.ok(hiveStatementService.exportHiveStatementsCsvByPath(path))
                    .type("application/csv")
                    .header("Content-Disposition", "attachment;filename=\""+ transitionId + "_hive_statements- " + path.replace(".hql", ".csv") + "\"")
                    .build();
        } else {
            return Response.ok(hiveStatementService.exportHiveStatementsCsv())
                    .type("application/csv")
                    .header("Content-Disposition", "attachment;filename=\""+ transitionId + "_hive_statements.csv\"")
                    .build();
        }
    }

    @GET
    @Path("/file-content")
    public Response getHiveSQLContentByPath(@QueryParam("path") String path) {
        // Wraps the stored content of the file at path together with that path in a
        // HiveSQLContentView.
        return Response.ok().entity(hiveStatementService.getHiveSQLContentByPath(path)).build();
    }


    @PUT
    @Path("/file-content")
    public Response updateHiveSQLContent(HiveSQLContentView hiveSQLContentView) {
        // Echoes back the content returned by the file service after the update, not the request
        // body.
        return Response.ok().entity(hiveStatementService.updateHiveSqlFileContent(
                hiveSQLContentView.getPath(),
                hiveSQLContentView.getContent()))
                .build();
    }


    /**
     * Sets the id read by the listing, summary and export handlers.
     */
    public void setTransitionId(Long transitionId) {
        this.transitionId = transitionId;
    }
}
