/*
 * JAX-RS endpoint that returns one source's HBase tables as a page of views. The source id comes
 * from a field set through its setter rather than from a query parameter, so it must be set before
 * getHBaseTables runs. The query parameters go to the service, and the entity page it returns is
 * mapped to views.
 */
package com.wellerix.migration.cma.core.sources.scan.data.hbase;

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
public class HBaseTableResource {

    private final HBaseTableService hBaseTableService;
    @Setter
    private SourcePK sourceId;

    public HBaseTableResource(HBaseTableService hBaseTableService) {
        this.hBaseTableService = hBaseTableService;
    }

    @GET
    // Views are built inside the transaction so lazily loaded collections can be read
    @Transactional
    public Response getHBaseTables(@QueryParam("pageNumber") Optional<Integer> pageNumber,
                                   @QueryParam("pageSize") Optional<Integer> pageSize,
                                   @QueryParam("keyword") Optional<String> keyword,
                                   @QueryParam("label") List<String> labels,
                                   @QueryParam("transitionId") Long transitionId) {
        // Missing parameters default to page 0, page size 50 and no keyword. A repeated label
        // parameter yields several labels, and a transitionId, when given, switches the service to
        // the transition-scoped search.
        return Response.ok(HBaseTableMapper.toHBaseTableViewPage(hBaseTableService.getHBaseTables(sourceId,
                pageNumber.orElse(0),
                pageSize.orElse(50),
                keyword.orElse(null),
                labels,
                transitionId))).build();
    }
}
