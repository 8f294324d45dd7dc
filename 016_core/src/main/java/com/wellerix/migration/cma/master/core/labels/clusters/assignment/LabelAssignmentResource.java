/*
 * Exposes two PUT endpoints, /add and /remove, that change which items are assigned to one cluster
 * label and return the label's resulting version as a ClusterLabelVersionView. The cluster id and
 * label id come from fields filled through the Lombok setters, so they must be set before either
 * method runs. Each call passes them with the request body to LabelAssignmentService and maps the
 * returned ClusterLabel through LabelMapper. Access is limited to ROLE_CMA_MIGRATOR.
 */
package com.wellerix.migration.cma.master.core.labels.clusters.assignment;

import com.wellerix.migration.cma.master.commons.core.RestResource;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;
import com.wellerix.migration.cma.master.core.labels.assignments.model.LabelAssignmentRequest;
import com.wellerix.migration.cma.master.core.labels.clusters.domain.ClusterLabelVersionView;
import com.wellerix.migration.cma.master.core.labels.clusters.domain.LabelMapper;

import jakarta.annotation.security.RolesAllowed;
import jakarta.ws.rs.PUT;
import jakarta.ws.rs.Path;

import lombok.Setter;

import org.springframework.transaction.annotation.Transactional;

@RestResource
@RolesAllowed({"ROLE_CMA_MIGRATOR"})
@Setter
public class LabelAssignmentResource {
	
    // Though not private, this field still gets a setter from the class-level @Setter, and with
    // labelId it names the label that both endpoints act on.
    ManagedClusterPK managedClusterId;
	
	private Long labelId;
	private final LabelAssignmentService labelAssignmentService;
	public LabelAssignmentResource(LabelAssignmentService labelAssignmentService) {
        this.labelAssignmentService = labelAssignmentService;
    }
	@PUT
    @Path("/add")
	@Transactional
    public ClusterLabelVersionView addToClusterLabel (LabelAssignmentRequest labelView) {
        return LabelMapper.toClusterLabelVersionView(labelAssignmentService.addItemsToLabel(managedClusterId, labelId, labelView));
    }
	
	@PUT
    @Path("/remove")
	@Transactional
    public ClusterLabelVersionView removeFromClusterLabel (LabelAssignmentRequest labelView) {
        return LabelMapper.toClusterLabelVersionView(labelAssignmentService.removeItemsFromLabel(managedClusterId, labelId, labelView));
    }
	
}
