/*
 * JAX-RS sub-resource for the labels of one source: sourceId, and context for the assignments
 * sub-resource, must be set through the setters before a request method runs, since every call
 * passes sourceId on. Reads return pages of LabelView, optionally with Spark check results; writes
 * create, rename or delete labels through LabelService; /assignments hands off to
 * LabelAssignmentResource with the same source.
 */
package com.wellerix.migration.cma.core.sources.label;

import com.wellerix.migration.cma.commons.core.RestResource;
import com.wellerix.migration.cma.commons.domain.sources.SourcePK;
import com.wellerix.migration.cma.core.sources.label.assignment.LabelAssignmentResource;
import com.wellerix.migration.cma.core.sources.label.domain.LabelMapper;
import com.wellerix.migration.cma.core.sources.label.domain.LabelView;

import jakarta.validation.Valid;
import jakarta.ws.rs.DELETE;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.PUT;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.container.ResourceContext;
import jakarta.ws.rs.core.Response;

import java.util.List;
import java.util.Optional;

import lombok.Setter;

import org.springframework.transaction.annotation.Transactional;

@RestResource
public class LabelResource {

    @Setter
    SourcePK sourceId;

    @Setter
    ResourceContext context;

    private final LabelService labelService;

    public LabelResource(LabelService labelService) {
        this.labelService = labelService;
    }

    /**
     * A missing pageNumber defaults to 0 and pageSize to Integer.MAX_VALUE, so a call without
     * paging returns all matching labels in one page. Check results are only computed when both
     * targetServerId and targetClusterId are given.
     */
    @GET
    public Response getLabels(@QueryParam("pageNumber") Optional<Integer> pageNumber,
                              @QueryParam("pageSize") Optional<Integer> pageSize,
                              @QueryParam("keyword") Optional<String> keyword,
                              @QueryParam("transitionId") Optional<Long> transitionId,
                              @QueryParam("targetServerId") Optional<Long> targetServerId,
                              @QueryParam("targetClusterId") Optional<String> targetClusterId) {

        return Response.ok(labelService.getCheckedLabels(sourceId,
                transitionId.orElse(null),
                targetServerId.orElse(null),
                targetClusterId.orElse(null),
                keyword.orElse(null),
                pageNumber.orElse(0),
                pageSize.orElse(Integer.MAX_VALUE))).build();
    }

    @Path("/assignments")
    public LabelAssignmentResource labelAssignmentResource() {
        // Obtained through ResourceContext so the container initialises the sub-resource; the
        // source scope is copied onto it before it is returned.
        LabelAssignmentResource resource = context.getResource(LabelAssignmentResource.class);
        resource.setSourceId(sourceId);
        return resource;
    }

    @POST
    @Transactional
    public Response createLabel(@Valid CreateLabelRequest createLabelRequest) {
        // Bean validation rejects a null, empty or overlong name before the service runs; the
        // saved entity is mapped to a view and returned with status 201.
        return Response.status(Response.Status.CREATED)
                .entity(LabelMapper.toLabelView(labelService.createLabel(sourceId, createLabelRequest)))
                .build();
    }

    @PUT
    public Response updateLabel(@Valid LabelView labelView) {
        // Returns what updateLabel gives back, the entity itself, not a LabelView as createLabel
        // does.
        return Response.ok(labelService.updateLabel(sourceId, labelView)).build();
    }

    @DELETE
    @Path("/{labelId}")
    public Response deleteLabel(@PathParam("labelId") Long labelId) {
        // The id is first looked up within this source, so a label of another source is left
        // untouched; an unknown id still yields 200.
        if (!labelService.getLabelByIdList(sourceId, List.of(labelId)).isEmpty()) {
            labelService.deleteLabel(labelId);
        }
        return Response.ok().build();
    }

    @GET
    @Deprecated
    @Path("/search")
    public Response searchLabels(@QueryParam("keyword") String keyword,
                                 @QueryParam("pageNumber") Optional<Integer> pageNumber,
                                 @QueryParam("pageSize") Optional<Integer> pageSize) {

        // Older endpoint that runs the same lookup without transition or target filtering, with a
        // default page size of 50 instead of unlimited.
        return Response.ok(labelService.getCheckedLabels(sourceId, null, null, null,
                keyword,
                pageNumber.orElse(0),
                pageSize.orElse(50))).build();
    }
}
