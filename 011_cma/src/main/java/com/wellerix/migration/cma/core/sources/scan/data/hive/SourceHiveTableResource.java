/*
 * Serves a GET endpoint that pages through the Hive tables of one source, filtered by keyword,
 * labels and transition. Absent paging parameters fall back to defaults before the call reaches
 * HiveTableService, and HiveTableMapper turns the result into views sent in a 200 response.
 */
package com.wellerix.migration.cma.core.sources.scan.data.hive;

import com.wellerix.migration.cma.commons.core.RestResource;
import com.wellerix.migration.cma.commons.domain.sources.SourcePK;

import jakarta.ws.rs.GET;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.Response;

import java.util.List;
import java.util.Optional;

import lombok.Setter;

import org.springframework.transaction.annotation.Transactional;

@RestResource
public class SourceHiveTableResource {

    /**
     * Set through the Lombok setter, not the constructor, so it must hold the source before
     * getHiveTables is called.
     */
    @Setter
    private SourcePK sourceId;
    private final HiveTableService hiveTableService;

    public SourceHiveTableResource(HiveTableService hiveTableService) {
        this.hiveTableService = hiveTableService;
    }

    @GET
    @Transactional
    public Response getHiveTables(@QueryParam("pageNumber") Optional<Integer> pageNumber,
                                  @QueryParam("pageSize") Optional<Integer> pageSize,
                                  @QueryParam("keyword") Optional<String> keyword,
                                  @QueryParam("label") List<String> labels,
                                  @QueryParam("transitionId") Long transitionId
    ) {
        // Defaults are page 0, 50 rows and a null keyword when none is sent; a request with only
        // keyword=sales therefore asks for the first 50 matching tables.
        return Response.status(Response.Status.OK).entity(
                HiveTableMapper.toHiveTableViews(hiveTableService.getHiveTables(sourceId,
                        pageNumber.orElse(0),
                        pageSize.orElse(50),
                        keyword.orElse(null),
                        labels,
                        transitionId)
                )).build();
    }
}
