/*
 * Handles adding items to and removing items from a cluster label, always inside the managed
 * cluster that owns the label. Each public entry point first loads the label by managed cluster
 * and id, so a label from another cluster is treated as missing. The actual assignment work is
 * passed on to the inherited base service along with the label. That base service calls
 * createCollectorUpdates to get a fresh label object holding a version record.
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

/**
 * Service to manage Cluster labels.
 */
@Service
public class LabelAssignmentService extends BaseLabelAssignmentService<ClusterLabel> {

    private final static Logger LOGGER = LoggerFactory.getLogger(LabelAssignmentService.class);

    private final LabelRepository labelRepository;

    public LabelAssignmentService(
            LabelRepository labelRepository,
            List<AbstractLabelAssignment<?>> labelAssignments) {
        super(labelAssignments);
        this.labelRepository = labelRepository;
    }

    /**
     * Looks up the label by both managed cluster and id, so an id that exists only under another
     * cluster throws LabelNotFoundException. Nothing is assigned in that case. The whole delegated
     * assignment runs in one transaction.
     */
    @Transactional
    public ClusterLabel addItemsToLabel(ManagedClusterPK managedClusterId, Long labelId, LabelAssignmentRequest labelView) {
        ClusterLabel clusterLabel = labelRepository.findByManagedClusterIdAndId(managedClusterId, labelId)
                .orElseThrow(() -> new LabelNotFoundException(labelId));

        LOGGER.debug("add Label (id: {}, name: {}) to items", clusterLabel.getId(), clusterLabel.getName());

        return super.addItemsToLabel(clusterLabel, managedClusterId, labelView);
    }

    /**
     * Builds a new ClusterLabel rather than reusing the loaded one, copying only id, managed
     * cluster id, name and colour. It attaches a ClusterLabelVersion that points back to the new
     * object. A null latest version number is treated as 1, so a label with latestVersionNo 3
     * yields version 3 and one with null yields version 1. The same number is set on both the
     * version and the label.
     */
    @Override
    protected ClusterLabel createCollectorUpdates(final ClusterLabel clusterLabel) {
        ClusterLabel collectUpdates = new ClusterLabel();
        collectUpdates.setId(clusterLabel.getId());
        collectUpdates.setManagedClusterId(clusterLabel.getManagedClusterId());
        collectUpdates.setName(clusterLabel.getName());
        collectUpdates.setColor(clusterLabel.getColor());

        Integer currentVersionNo = Optional.ofNullable(clusterLabel.getLatestVersionNo()).orElse(1);
        ClusterLabelVersion clusterLabelVersion = ClusterLabelVersion.builder()
                .labelId(clusterLabel.getId())
                .labelVersionNo(currentVersionNo)
                .label(collectUpdates)
                .build();
        collectUpdates.setLatestVersion(clusterLabelVersion);
        collectUpdates.setLatestVersionNo(currentVersionNo);
        return collectUpdates;
    }

    /**
     * Uses the same cluster-scoped lookup as addItemsToLabel, so an unknown or foreign label id
     * throws before any removal happens.
     */
    @Transactional
    public ClusterLabel removeItemsFromLabel(ManagedClusterPK managedClusterId, Long labelId, LabelAssignmentRequest labelView) {
        ClusterLabel clusterLabel = labelRepository.findByManagedClusterIdAndId(managedClusterId, labelId)
                .orElseThrow(() -> new LabelNotFoundException(labelId));

        LOGGER.debug("remove Label (id: {}, name: {}) from items", clusterLabel.getId(), clusterLabel.getName());

        return super.removeItemsFromLabel(clusterLabel, managedClusterId, labelView);
    }

    /**
     * Returns only those requested ids that belong to the given managed cluster. Ids from other
     * clusters are left out of the result rather than rejected.
     */
    public List<ClusterLabel> getLabels(ManagedClusterPK managedClusterId, List<Long> labelIds) {
        return labelRepository.findAllByManagedClusterIdAndIdIsIn(managedClusterId, labelIds);
    }
}
