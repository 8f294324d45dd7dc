/*
 * JAX-RS sub-resource for create, read, update and delete of the labels of one plan, limited to
 * the migrator role. planId and context are set through setters, not from the request, so a parent
 * locator must set planId before dispatch. Every handler forwards planId to PlanLabelService.
 * Paths nested under a label id go to PlanLabelAssignmentResource, and /import copies cluster
 * labels into the plan.
 */
package com.wellerix.migration.cma.master.core.labels.plans;

import com.wellerix.migration.cma.master.commons.core.RestResource;
import com.wellerix.migration.cma.master.core.labels.CreateLabelRequest;
import com.wellerix.migration.cma.master.core.labels.UpdateLabelRequest;
import com.wellerix.migration.cma.master.core.labels.plans.assignments.PlanLabelAssignmentResource;

import jakarta.annotation.security.RolesAllowed;
import jakarta.validation.Valid;
import jakarta.ws.rs.DELETE;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.PUT;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.container.ResourceContext;

import java.util.List;
import java.util.Optional;

import lombok.RequiredArgsConstructor;
import lombok.Setter;

import org.springframework.data.domain.Page;

@Setter
@RequiredArgsConstructor
@RestResource
@RolesAllowed("ROLE_CMA_MIGRATOR")
public class PlanLabelResource {

    private final PlanLabelService planLabelService;

    /**
     * Set from outside and used only to obtain sub-resource instances.
     */
    private ResourceContext context;

    private Long planId;

    @GET
    public Page<PlanLabelVersionView> listPlanLabels(
            @QueryParam("pageNumber") Optional<Integer> pageNumber,
            @QueryParam("pageSize") Optional<Integer> pageSize) {
        // Absent parameters default to page 0 and size 50.
        return planLabelService.getPlanLabelVersionViews(planId, pageNumber.orElse(0), pageSize.orElse(50));
    }

    @GET
    @Path("/{labelId}")
    public PlanLabelVersionView getPlanLabel(
            @PathParam("labelId") Long labelId,
            @QueryParam("labelVersion") Optional<Integer> labelVersion) {
        // With labelVersion present, that specific version is fetched. Otherwise the service's
        // overload without a version is used.
        return labelVersion
                .map(version -> planLabelService.getPlanLabelVersionView(planId, labelId, version))
                .orElseGet(() -> planLabelService.getPlanLabelVersionView(planId, labelId));
    }

    @POST
    public PlanLabelVersionView createPlanLabel(@Valid CreateLabelRequest createLabelRequest) {
        return planLabelService.createPlanLabel(planId, createLabelRequest);
    }

    @PUT
    @Path("/{labelId}")
    public PlanLabelVersionView updatePlanLabel(@PathParam("labelId") Long labelId, @Valid UpdateLabelRequest updateLabelRequest) {
        return planLabelService.updatePlanLabel(planId, labelId, updateLabelRequest);
    }

    @DELETE
    @Path("/{labelId}")
    public void deletePlanLabel(@PathParam("labelId") Long labelId) {
        planLabelService.deletePlanLabel(planId, labelId);
    }

    /**
     * Sub-resource locator with no HTTP method annotation. The assignment resource comes from the
     * ResourceContext so it receives injection, and both ids are copied onto it before the request
     * continues there.
     */
    @Path("/{labelId}/")
    public PlanLabelAssignmentResource planLabelAssignmentResource(@PathParam("labelId") Long labelId) {
        PlanLabelAssignmentResource resource = this.context.getResource(PlanLabelAssignmentResource.class);
        resource.setPlanId(planId);
        resource.setLabelId(labelId);
        return resource;
    }

    @POST
    @Path("/import")
    public List<PlanLabelVersionView> importClusterLabel(@Valid ImportClusterLabelRequest importClusterLabelRequest) {
        // The id list is handed to the service as given, and the service returns one version view
        // per imported label.
        return planLabelService.importClusterLabels(planId, importClusterLabelRequest.getClusterLabelIds());
    }
}
