/*
 * Loads a cluster label within its managed cluster and hands it to the shared add or remove logic
 * in BaseLabelAssignmentService, which is built with the injected AbstractLabelAssignment list. If
 * the label id is not found in the given cluster, the call ends with LabelNotFoundException before
 * the base class runs. The createCollectorUpdates override gives the base class a new ClusterLabel
 * that copies only the id, cluster, name and color and carries a fresh latest version. getLabels
 * is a separate bulk lookup scoped the same way.
 */
package com.wellerix.migration.cma.master.core.labels.clusters.assignment;

import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;
import com.wellerix.migration.cma.master.commons.domain.label.ClusterLabel;
import com.wellerix.migration.cma.master.commons.domain.label.ClusterLabelVersion;
import com.wellerix.migration.cma.master.core.labels.assignments.AbstractLabelAssignment;
import com.wellerix.migration.cma.master.core.labels.assignments.BaseLabelAssignmentService;
import com.wellerix.migration.cma.master.core.labels.assignments.model.LabelAssignmentRequest;
import com.wellerix.migration.cma.master.core.labels.clusters.LabelNotFoundException;
import com.wellerix.migration.cma.master.core.labels.clusters.LabelRepository;

import java.util.List;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class LabelAssignmentService extends BaseLabelAssignmentService<ClusterLabel>{
	private static final Logger LOGGER = LoggerFactory.getLogger(LabelAssignmentService.class);
	private final LabelRepository labelRepository;
	
	public LabelAssignmentService(LabelRepository labelRepository, List<AbstractLabelAssignment<?>> labelAssignments){
		super(labelAssignments);
		this.labelRepository = labelRepository;
	}
	
	@Transactional
    public ClusterLabel addItemsToLabel(ManagedClusterPK managedClusterId, Long labelId, LabelAssignmentRequest labelView) {
        // The lookup uses both the cluster and the id, so a label id that belongs to another
        // cluster is treated as not found.
        ClusterLabel clusterLabel = labelRepository.findByManagedClusterIdAndId(managedClusterId, labelId).orElseThrow(() -> new LabelNotFoundException(labelId));
        LOGGER.debug("add Label (id: {}, name: {}) to items", clusterLabel.getId(), clusterLabel.getName());
        return super.addItemsToLabel(clusterLabel, managedClusterId, labelView);
	}

    @Override
    protected ClusterLabel createCollectorUpdates(ClusterLabel clusterLabel) {
        ClusterLabel collectUpdates = new ClusterLabel();
    	collectUpdates.setId(clusterLabel.getId());
        collectUpdates.setManagedClusterId(clusterLabel.getManagedClusterId());
        collectUpdates.setName(clusterLabel.getName());
        collectUpdates.setColor(clusterLabel.getColor());
        // A label with no latest version number is treated as version 1, so null gives 1 while 3
        // stays 3; the number is reused here, not incremented.
        int currentVersionNo = Optional.ofNullable(clusterLabel.getLatestVersionNo()).orElse(1);
        // The built version points back to collectUpdates, not to the loaded clusterLabel, so the
        // copy and its version form a pair separate from the loaded label.
        collectUpdates.setLatestVersion(ClusterLabelVersion.builder().labelId(clusterLabel.getId()).labelVersionNo(currentVersionNo).label(collectUpdates).build());
        // Kept equal to the number placed in the version built just above.
        collectUpdates.setLatestVersionNo(currentVersionNo);
        return collectUpdates;
	}
    
    @Transactional
    public ClusterLabel removeItemsFromLabel(ManagedClusterPK managedClusterId, Long labelId, LabelAssignmentRequest labelView) {
        // This is the same cluster-scoped lookup as in addItemsToLabel, so a miss throws before
        // any removal logic runs.
        ClusterLabel clusterLabel = labelRepository.findByManagedClusterIdAndId(managedClusterId, labelId).orElseThrow(() -> new LabelNotFoundException(labelId));
        LOGGER.debug("remove Label (id: {}, name: {}) from items", clusterLabel.getId(), clusterLabel.getName());
        return super.removeItemsFromLabel(clusterLabel, managedClusterId, labelView);
	}
    
    /**
     * Returns only those labels of this cluster whose ids appear in labelIds; unknown ids and ids
     * from other clusters are left out of the list without raising an error.
     */
    public List<ClusterLabel> getLabels(ManagedClusterPK managedClusterId,  List<Long> labelIds){
    	return labelRepository.findAllByManagedClusterIdAndIdIsIn(managedClusterId, labelIds);
    }
}
