/*
 * Exposes two PUT endpoints, limited to the migrator role, that add items to or remove items from
 * one label of one plan. Each runs in a transaction and returns the label's latest version as a
 * view. Both pass the plan and label ids held on the instance to PlanLabelAssignmentService and
 * map the returned label through PlanLabelMapper.
 */
package com.wellerix.migration.cma.master.core.labels.plans.assignments;

import com.wellerix.migration.cma.master.commons.core.RestResource;
import com.wellerix.migration.cma.master.core.labels.assignments.model.LabelAssignmentRequest;
import com.wellerix.migration.cma.master.core.labels.plans.PlanLabelMapper;
import com.wellerix.migration.cma.master.core.labels.plans.PlanLabelVersionView;

import jakarta.annotation.security.RolesAllowed;
import jakarta.ws.rs.PUT;
import jakarta.ws.rs.Path;

import lombok.RequiredArgsConstructor;
import lombok.Setter;

import org.springframework.transaction.annotation.Transactional;

@RestResource
@RolesAllowed("ROLE_CMA_MIGRATOR")
@RequiredArgsConstructor
@Setter
public class PlanLabelAssignmentResource {

    /**
     * planId and labelId get Lombok setters and must be set before either endpoint runs, because
     * the ids are passed on unchecked.
     */
    private Long planId;

    private Long labelId;

    private final PlanLabelAssignmentService planLabelAssignmentService;
    
    @PUT
    @Path("/add")
    @Transactional
    public PlanLabelVersionView addToPlanLabel(LabelAssignmentRequest request) {
        var planLabel = planLabelAssignmentService.addItemsToLabel(planId, labelId, request);
        return PlanLabelMapper.toPlanLabelVersionView(planLabel);
    }

    @PUT
    @Path("/remove")
    @Transactional
    public PlanLabelVersionView removeFromPlanLabel(LabelAssignmentRequest request) {
        var planLabel = planLabelAssignmentService.removeItemsFromLabel(planId, labelId, request);
        return PlanLabelMapper.toPlanLabelVersionView(planLabel);
    }
}
