/*
 * Exposes PUT endpoints that add items to or remove items from a label for one source and return
 * the updated label as a view. The source comes from the resource's sourceId, which overwrites any
 * source in the request body before LabelAssignmentService runs inside a transaction.
 */
package com.wellerix.migration.cma.core.sources.label.assignment;

import com.wellerix.migration.cma.commons.core.RestResource;
import com.wellerix.migration.cma.commons.domain.sources.SourcePK;
import com.wellerix.migration.cma.core.sources.label.domain.LabelAssignmentRequest;
import com.wellerix.migration.cma.core.sources.label.domain.LabelMapper;

import jakarta.ws.rs.PUT;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.core.Response;

import lombok.Setter;

import org.springframework.transaction.annotation.Transactional;

@RestResource
public class LabelAssignmentResource {

    /**
     * Must be set before either endpoint runs, since it is copied into every request.
     */
    @Setter
    SourcePK sourceId;

    private final LabelAssignmentService labelAssignmentService;

    public LabelAssignmentResource(LabelAssignmentService labelAssignmentService) {
        this.labelAssignmentService = labelAssignmentService;
    }


    @PUT
    @Path("/add")
    @Transactional
    public Response addAssignment(LabelAssignmentRequest request) {
        request.setSourcePK(sourceId);
        return Response.ok(LabelMapper.toLabelView(labelAssignmentService.addItemsTolabel(request))).build();
    }

    @PUT
    @Path("/remove")
    @Transactional
    public Response removeAssignment(LabelAssignmentRequest request) {
        request.setSourcePK(sourceId);
        return Response.ok(LabelMapper.toLabelView(labelAssignmentService.removeItemsFromlabel(request))).build();
    }



}
