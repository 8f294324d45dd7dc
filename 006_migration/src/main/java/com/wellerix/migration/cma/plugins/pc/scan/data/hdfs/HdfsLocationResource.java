/*
 * JAX-RS GET endpoint that returns one page of HDFS locations for the transition set through
 * setTransitionId. It fills in paging defaults, delegates to HdfsLocationService and maps the page
 * to views.
 */
package com.wellerix.migration.cma.plugins.pc.scan.data.hdfs;

import static com.wellerix.migration.cma.plugins.pc.scan.PagingUtils.DEFAULT_PAGE_SIZE;

import com.wellerix.migration.am2cm.server.core.RestResource;
import com.wellerix.migration.cma.plugins.pc.scan.data.hdfs.domain.HdfsLocationMapper;

import java.util.List;
import java.util.Optional;

import javax.ws.rs.GET;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

import org.springframework.transaction.annotation.Transactional;

@RestResource
public class HdfsLocationResource {

    /**
     * Must be set before a request. If it is null or differs from the context transition, the
     * service throws ApiException.
     */
    Long transitionId;
    private final HdfsLocationService hdfsLocationService;

    public HdfsLocationResource(HdfsLocationService hdfsLocationService) {
        this.hdfsLocationService = hdfsLocationService;
    }


    @Transactional
    @GET
    public Response getHdfsLocations(@QueryParam("pageNumber") Optional<Integer> pageNumber,
                                     @QueryParam("pageSize") Optional<Integer> pageSize,
                                     @QueryParam("keyword") Optional<String> keyword,
                                     @QueryParam("label") List<String> labels) {

        // A request without parameters asks for page 0 with 50 items and no keyword. Repeated
        // label parameters collect into labels.
        return Response.status(Response.Status.OK)
                .entity(HdfsLocationMapper.toHdfsLocationViews(hdfsLocationService.getHdfsLocations(transitionId,
                        pageNumber.orElse(0),
                        pageSize.orElse(DEFAULT_PAGE_SIZE),
                        keyword.orElse(null),
                        labels))).build();
    }

    public void setTransitionId(Long transitionId) {
        this.transitionId = transitionId;
    }



}
