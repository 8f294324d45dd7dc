/*
 * Answers a GET request that lists the HDFS locations of one source, passing paging, keyword,
 * label and transition filters to HdfsLocationService and turning the result into views with
 * HdfsLocationMapper. The source key is set through the Lombok setter, not the constructor.
 */
package com.wellerix.migration.cma.core.sources.scan.data.hdfs;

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
@Setter
public class SourceHdfsLocationResource {
    private SourcePK sourceId;
    private final HdfsLocationService hdfsLocationService;

    public SourceHdfsLocationResource(HdfsLocationService hdfsLocationService) {
        this.hdfsLocationService = hdfsLocationService;
    }

    @GET
    @Transactional
    public Response getHdfsLocations(
            @QueryParam("pageNumber") Optional<Integer> pageNumber,
            @QueryParam("pageSize") Optional<Integer> pageSize,
            @QueryParam("keyword") Optional<String> keyword,
            @QueryParam("label") List<String> labels,
            @QueryParam("transitionId") Long transitionId) {
        // Absent paging becomes page 0 of 50 entries and an absent keyword becomes null. Mapping
        // runs inside the transaction.
        return Response
                .status(Response.Status.OK)
                .entity(HdfsLocationMapper.toHdfsLocationViews(hdfsLocationService.getHdfsLocations(sourceId, pageNumber.orElse(0), pageSize.orElse(50), keyword.orElse(null), labels, transitionId)))
                .build();
    }
}
