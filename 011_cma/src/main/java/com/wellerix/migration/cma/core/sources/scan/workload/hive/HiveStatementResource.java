/*
 * Exposes REST endpoints for the Hive statements and Hive SQL files of one source: paged statement
 * lists, per-file summaries, CSV export, reading and updating file content, listing the tables a
 * file uses, and generating modified SQL. Each method passes the source ID held in sourceId to
 * HiveStatementService or HiveSqlFileTableService. Most methods wrap the result in a 200 response
 * after converting entities to views with the matching mapper. Paging parameters default to page 0
 * and 50 rows when absent.
 */
package com.wellerix.migration.cma.core.sources.scan.workload.hive;

import com.wellerix.migration.cma.commons.core.RestResource;
import com.wellerix.migration.cma.commons.domain.sources.SourcePK;
import com.wellerix.migration.cma.core.sources.scan.workload.hive.files.HiveSQLContentView;
import com.wellerix.migration.cma.core.sources.scan.workload.hive.files.HiveSQLFileView;
import com.wellerix.migration.cma.core.sources.scan.workload.hive.tables.HiveSqlFileTableMapper;
import com.wellerix.migration.cma.core.sources.scan.workload.hive.tables.HiveSqlFileTableService;

import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.PUT;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.Response;

import java.util.List;
import java.util.Optional;

import lombok.Setter;

import org.apache.commons.lang3.StringUtils;
import org.springframework.data.domain.Page;

/**
 * The resource to get Hive statements and hive sql files
 */
@RestResource
public class HiveStatementResource {

    /**
     * Set through the Lombok setter, not the constructor; every endpoint reads it, and the export
     * builds its file name from it, so it has to be set before any request method runs.
     */
    @Setter
    SourcePK sourceId;
    private final HiveStatementService hiveStatementService;
    private final HiveSqlFileTableService hiveSqlFileTableService;

    public HiveStatementResource(HiveStatementService hiveStatementService,
                                 HiveSqlFileTableService hiveSqlFileTableService) {
        this.hiveStatementService = hiveStatementService;
        this.hiveSqlFileTableService = hiveSqlFileTableService;
    }


    @GET
    /**
     * To get all the HiveStatements report data of a source cluster
     */
    public Response getHiveStatements(@QueryParam("transitionId") Long transitionId,
                                      @QueryParam("pageNumber") Optional<Integer> pageNumber,
                                      @QueryParam("pageSize") Optional<Integer> pageSize) {
        // The transition ID goes to the service with the paging values, and the returned page is
        // converted page-wise by HiveStatementMapper, so paging metadata survives.
        return Response.ok(HiveStatementMapper.toHiveStatementViews(hiveStatementService.getHiveStatements(
                sourceId, transitionId, pageNumber.orElse(0), pageSize.orElse(50)))).build();
    }

    @GET
    @Path("/summary")
    /**
     * To get a summary of the Hive SQL files of the source cluster.
     */
    public Page<HiveSQLFileView> getHiveSQLFileViews(@QueryParam("transitionId") Long transitionId,
                                             @QueryParam("keyword") Optional<String> keyword,
                                             @QueryParam("label") List<String> labels,
                                             @QueryParam("pageNumber") Optional<Integer> pageNumber,
                                             @QueryParam("pageSize") Optional<Integer> pageSize) {
        // Returns the service's page of file views as it is; a missing keyword is sent as null and
        // the labels list is passed on unchanged.
        return hiveStatementService.getHiveSQLFileViews(sourceId, transitionId, pageNumber.orElse(0),
                pageSize.orElse(50), keyword.orElse(null), labels);
    }

    @GET
    @Path("/path")

    /**
     * To get Hive statements based on the specific file path
     */
    public Response getHiveStatementByPath(@QueryParam("transitionId") Long transitionId,
                                           @QueryParam("path") String path,
                                           @QueryParam("pageNumber") Optional<Integer> pageNumber,
                                           @QueryParam("pageSize") Optional<Integer> pageSize) {
        // Fetches one page of the statements stored for the given file path and converts it the
        // same way as getHiveStatements.
        return Response.ok(HiveStatementMapper.toHiveStatementViews(hiveStatementService.getHiveStatementsByPath(
                sourceId, path, pageNumber.orElse(0), pageSize.orElse(50)))).build();
    }

    @GET
    @Path("/export")
    /**
     * To export Hive statements in csv format
     */
    public Response exportHiveStatementsByPath(@QueryParam("transitionId") Long transitionId,
                                               @QueryParam("path") String path) {
        // A non-blank path limits the export to that file, otherwise the whole source is exported;
        // isNotBlank treats null, empty and whitespace-only paths alike.
        if (StringUtils.isNotBlank(path)) {
            // The download name replaces every .hql in the path with .csv, so the path
            // etl/load.hql gives the source ID followed by _hive_statements- etl/load.csv.
            return Response.ok(hiveStatementService.exportHiveStatementsCsvByPath(sourceId, path))
                    .type("application/csv")
                    .header("Content-Disposition", "attachment;filename=\"" + sourceId.toString()
                            + "_hive_statements- " + path.replace(".hql", ".csv") + "\"").build();
        } else {
            return Response.ok(hiveStatementService.exportHiveStatementsCsv(sourceId)).type("application/csv")
                    .header("Content-Disposition", "attachment;filename=\"" + sourceId.toString()
                            + "_hive_statements.csv\"").build();
        }
    }

    @GET
    @Path("/file-content")
    /**
     * To get file content by file path
     */
    public Response getHiveSQLContentByPath(@QueryParam("path") String path) {
        // Sends whatever the service returns for the path as the body, with no view mapping in
        // between.
        return Response.ok()
                .entity(hiveStatementService.getHiveSQLContentByPath(sourceId, path))
                .build();
    }

    @PUT
    @Path("/file-content")
    /**
     * To update the modified file content
     */
    public Response updateHiveSQLContent(HiveSQLContentView hiveSQLContentView) {
        // Only the path and content of the posted view are used, and the service's result becomes
        // the response body.
        return Response.ok()
                .entity(hiveStatementService.updateHiveSqlFileContent(sourceId,
                        hiveSQLContentView.getPath(), hiveSQLContentView.getContent()))
                .build();
    }

    @GET
    @Path("/hive-sql-tables")
    /**
     * To get all the tables of a HiveSql file
     */
    public Response getHiveSqlFileTables(@QueryParam("path") String path) {
        // Tables come from HiveSqlFileTableService rather than the statement service and are
        // converted to views by HiveSqlFileTableMapper.
        return Response.ok()
                .entity(HiveSqlFileTableMapper
                        .toHiveSqlFileTableViews(hiveSqlFileTableService.getHiveSqlFileTables(sourceId, path)))
                .build();
    }

    @POST
    @Path("/generate")
    /**
     * To generate modified HiveSql file code
     */
    public GenerateHiveSqlResponse generateHiveSql(GenerateHiveSqlRequest request) {
        // The request goes to the service unchanged, and the returned GenerateHiveSqlResponse is
        // serialized directly as the body.
        return hiveStatementService.generateHiveSql(sourceId, request);
    }

}
