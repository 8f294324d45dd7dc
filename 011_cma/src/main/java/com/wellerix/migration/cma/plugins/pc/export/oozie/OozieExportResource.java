/*
 * A POST /export endpoint for the ROLE_CMA_MIGRATOR role that runs the Oozie export for the set
 * transition id and answers 200 with no body.
 */
package com.wellerix.migration.cma.plugins.pc.export.oozie;

import com.wellerix.migration.cma.commons.core.RestResource;

import jakarta.annotation.security.RolesAllowed;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.core.Response;

import lombok.Setter;

@RestResource
@RolesAllowed({"ROLE_CMA_MIGRATOR"})
public class OozieExportResource {

    // If left unset, the null id fails the exporter's transition check with an ApiException.
    @Setter
    private Long transitionId;

    private final OozieJobsExporter oozieJobsExporter;

    public OozieExportResource(OozieJobsExporter oozieJobsExporter) {
        this.oozieJobsExporter = oozieJobsExporter;
    }

    @POST
    @Path("/export")
    public Response export() {
        oozieJobsExporter.exportOozieJobs(transitionId);
        return Response.ok().build();
    }

}
