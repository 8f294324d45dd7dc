/*
 * Serves a GET endpoint that returns the stored Oozie job property rows of one managed cluster,
 * optionally narrowed by a keyword query parameter. The handler passes the cluster id and keyword
 * to the service and always answers with status OK and the returned list as the body.
 */
package com.wellerix.migration.cma.master.core.sources.scan.workload.oozie.properties;

import com.wellerix.migration.cma.master.commons.core.RestResource;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;

import jakarta.transaction.Transactional;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.Response;

import java.util.Optional;

import lombok.Setter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@RestResource
public class OozieJobPropertyResource {

    private static final Logger LOGGER = LoggerFactory.getLogger(OozieJobPropertyResource.class);

    /**
     * Must be set before the GET handler runs, because it scopes the lookup to one source.
     */
    @Setter
    private ManagedClusterPK managedClusterId;

    private final OozieJobPropertyService oozieJobPropertyService;

    public OozieJobPropertyResource(OozieJobPropertyService oozieJobPropertyService) {
        this.oozieJobPropertyService = oozieJobPropertyService;
    }

    @GET
    @Transactional
    public Response getProcessedOozieJobProperties(@QueryParam("keyword") Optional<String> keyword) {
        // An absent keyword becomes null, which the service treats like a blank one, so it returns
        // every row for the server and cluster instead of running a search.
        return Response.status(Response.Status.OK)
                .entity(oozieJobPropertyService.getProcessedOozieJobProperties(managedClusterId, keyword.orElse(null)))
                .build();
    }

}
