/*
 * Manages the labels of a managed cluster: paged listing filtered by keyword or transition,
 * creation together with a first version, renaming, deletion and lookups by lists of ids or names.
 * Label names must be non-blank and unique within a managed cluster, and this is checked before
 * creating or renaming. When a target cluster is given, each listed label is checked against that
 * cluster's Spark versions and annotated with a warning naming Spark2 app executions the target
 * has no service for. createDefaultLabel seeds a cluster that has no labels with one label, using
 * the configured name and color or the built-in defaults.
 */
package com.wellerix.migration.cma.master.core.labels.clusters;

import com.wellerix.migration.cma.master.commons.clients.cm.SparkVersionType;
import com.wellerix.migration.cma.master.commons.clusters.ClusterProvider;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;
import com.wellerix.migration.cma.master.commons.domain.label.ClusterLabel;
import com.wellerix.migration.cma.master.commons.domain.label.ClusterLabelVersion;
import com.wellerix.migration.cma.master.commons.domain.scan.workload.SparkAppExecution;
import com.wellerix.migration.cma.master.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.master.commons.exceptions.ValidationException;
import com.wellerix.migration.cma.master.commons.sources.labels.ClusterLabelProvider;
import com.wellerix.migration.cma.master.core.labels.CreateLabelRequest;
import com.wellerix.migration.cma.master.core.labels.LabelProperties;
import com.wellerix.migration.cma.master.core.labels.UpdateLabelRequest;
import com.wellerix.migration.cma.master.core.labels.clusters.domain.ClusterLabelVersionView;
import com.wellerix.migration.cma.master.core.labels.clusters.domain.LabelMapper;
import com.wellerix.migration.cma.master.core.transitions.TransitionService;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@AllArgsConstructor
public class ClusterLabelService implements ClusterLabelProvider {

    private static final Logger LOGGER = LoggerFactory.getLogger(ClusterLabelService.class);

    /**
     * Fallback color and name used by createDefaultLabel when LabelProperties returns null for
     * either.
     */
    public static final String DEFAULT_LABEL_COLOR = "#ffbe73";
    public static final String DEFAULT_LABEL_NAME = "Default";

    /**
     * Format arguments are the comma-joined execution ids, then the label name.
     */
    public static final String SPARK2_VERSION_WARNING = "Spark app(s) '%s' assigned to label '%s' use(s) 'Spark2.x' version while target cluster doesn't have Spark2 service";

    private final LabelRepository labelRepository;
    private final ClusterLabelVersionRepository clusterLabelVersionRepository;
    private final ClusterProvider clusterProvider;
    private final TransitionService transitionService;
    private final LabelProperties labelProperties;

    @Transactional
    public Page<ClusterLabelVersionView> getCheckedLabels(ManagedClusterPK managedClusterId, Long transitionId, Long targetServerId, String targetClusterId, String keyword, int pageNumber, int pageSize) {
        Page<ClusterLabel> labels = getLabels(managedClusterId, transitionId, targetServerId, targetClusterId, keyword, pageNumber, pageSize);
        // Checks run only for a non-empty page with both target ids present; otherwise views are
        // built without check results. The target cluster is fetched once per page, not once per
        // label.
        if (!labels.isEmpty() && targetServerId != null && targetClusterId != null) {
            Set<SparkVersionType> targetSparkVersions = clusterProvider.getCluster(targetServerId, targetClusterId).getTargetSparkVersions();
            // Each label is paired with its view so the check can read the entity while the
            // warnings are stored on the view; the page metadata and total count are copied from
            // the source page.
            return new PageImpl<>(labels.stream()
                    .map(label -> new AbstractMap.SimpleEntry<>(label, LabelMapper.toClusterLabelVersionView(label)))
                    .peek(labelEntry -> labelEntry.getValue().setCheckResult(checkLabelIssues(labelEntry.getKey(), targetSparkVersions)))
                    .map(AbstractMap.SimpleEntry::getValue)
                    .collect(Collectors.toList()),
                    labels.getPageable(),
                    labels.getTotalElements());
        } else {
            return LabelMapper.toClusterLabelVersionViews(labels);
        }
    }

    private Page<ClusterLabel> getLabels(
            ManagedClusterPK managedClusterId,
            Long transitionId,
            Long targetServerId,
            String targetClusterId,
            String keyword, int pageNumber, int pageSize) {

        // With a transition id and both target ids, the transition must match source server,
        // source cluster, target server and target cluster exactly, or an empty page is returned.
        // If either target id is missing, no match check is done and the search runs on the
        // transition id alone.
        if (transitionId != null) {
            if (targetServerId != null && targetClusterId != null) {
                Transition transition = transitionService.getTransition(transitionId);
                boolean appropriateTransition = Objects.equals(transition.getSourceServerId(), managedClusterId.getServerId())
                        && Objects.equals(transition.getSourceClusterId(), managedClusterId.getClusterId())
                        && Objects.equals(transition.getTargetServerId(), targetServerId)
                        && Objects.equals(transition.getTargetClusterId(), targetClusterId);
                if (!appropriateTransition) {
                    LOGGER.warn(String.format(("Transition with id '%s' doesn't match source with source id '%s' and target with target server id '%s' and traget cluster id '%s'"),
                            transitionId, managedClusterId, targetServerId, targetClusterId));
                    return Page.empty();
                }
            }
            return labelRepository.search(transitionId, keyword, PageRequest.of(pageNumber, pageSize));
        } else {
            // Without a transition, a blank keyword lists every label of the cluster; otherwise
            // names are matched as case-insensitive substrings, so "prod" matches "Production".
            if (StringUtils.isBlank(keyword)) {
                return labelRepository.findAllByManagedClusterId(managedClusterId, PageRequest.of(pageNumber, pageSize));
            } else {
                return labelRepository.findAllByManagedClusterIdAndNameContainingIgnoreCase(managedClusterId, keyword, PageRequest.of(pageNumber, pageSize));
            }
        }
    }

    @Transactional
    public ClusterLabel createLabel(ManagedClusterPK managedClusterId, CreateLabelRequest createLabelRequest) {
        return createLabel(managedClusterId, createLabelRequest.getLabelName(),
                createLabelRequest.getColor());
    }

    private ClusterLabel createLabel(ManagedClusterPK managedClusterId, String labelName, String color) {
        // Validation runs before any write; passing no label id means any existing label with this
        // name in the cluster rejects the request.
        checkLabelName(managedClusterId, labelName);

        // The label is saved and flushed first so its generated id exists before the version row
        // that references it is saved.
        ClusterLabel clusterLabel = labelRepository.saveAndFlush(ClusterLabel.builder()
                .managedClusterId(managedClusterId)
                .name(labelName)
                .color(color)
                .build());

        // A new label always starts at version number 1.
        ClusterLabelVersion clusterLabelVersion =
                clusterLabelVersionRepository.saveAndFlush(ClusterLabelVersion.builder()
                        .labelId(clusterLabel.getId())
                        .labelVersionNo(1)
                        .label(clusterLabel)
                        .build());

        // The latest version fields are set on the returned entity after the version row is saved;
        // no further explicit save follows in this method.
        clusterLabel.setLatestVersionNo(clusterLabelVersion.getLabelVersionNo());
        clusterLabel.setLatestVersion(clusterLabelVersion);

        LOGGER.debug("create label (id: {}, name: {})", clusterLabel.getId(), clusterLabel.getName());
        return clusterLabel;
    }

    @Transactional
    public ClusterLabel updateLabel(Long labelId, ManagedClusterPK managedClusterId, UpdateLabelRequest request) {
        // The lookup is scoped to the managed cluster, so a label id belonging to another cluster
        // raises LabelNotFoundException.
        ClusterLabel clusterLabelEntity = getLabel(labelId, managedClusterId);

        // Passing the label's own id lets a label keep its name: renaming label 7 to its current
        // name finds label 7 and passes, while a name held by label 9 fails.
        checkLabelName(managedClusterId, request.name(), clusterLabelEntity.getId());

        LOGGER.debug("update label (id: {}, name: {})", clusterLabelEntity.getId(), clusterLabelEntity.getName());

        // The name is always replaced; the color changes only when the request gives a non-blank
        // value that differs, so a blank color keeps the stored one.
        clusterLabelEntity.setName(request.name());
        if (StringUtils.isNotBlank(request.color()) && !Objects.equals(clusterLabelEntity.getColor(), request.color())) {
            clusterLabelEntity.setColor(request.color());
        }

        return labelRepository.saveAndFlush(clusterLabelEntity);
    }

    @Transactional(readOnly = true)
    @Override
    public List<ClusterLabel> getLabelByIdList(ManagedClusterPK managedClusterId, List<Long> labelIds) {
        // A null or empty id list returns an empty list without querying.
        if (CollectionUtils.isEmpty(labelIds)) {
            return Collections.emptyList();
        }

        return labelRepository.findAllByManagedClusterIdAndIdIsIn(managedClusterId, labelIds);
    }

    @Transactional(readOnly = true)
    @Override
    public List<ClusterLabel> getLabelByNameList(ManagedClusterPK managedClusterId, List<String> labelNames) {
        // A null or empty name list returns an empty list without querying.
        if (CollectionUtils.isEmpty(labelNames)) {
            return Collections.emptyList();
        }

        return labelRepository.findAllByManagedClusterIdAndNameIsIn(managedClusterId, labelNames);
    }

    @Transactional
    public void deleteLabel(Long labelId) {
        LOGGER.debug("deleteLabel: id: {}", labelId);
        // Deletion uses only the id; no managed cluster is consulted here.
        labelRepository.deleteById(labelId);
    }

    private void checkLabelName(ManagedClusterPK managedClusterId, String labelName) {
        checkLabelName(managedClusterId, labelName, null);
    }

    private void checkLabelName(ManagedClusterPK managedClusterId, String labelName, Long labelId) {
        if (StringUtils.isBlank(labelName)) {
            throw new ValidationException("The label name can not be empty");
        }

        ClusterLabel clusterLabelByName = labelRepository.findByManagedClusterIdAndName(managedClusterId, labelName).orElse(null);
        // A found label conflicts unless it has the given id; with a null labelId the equals check
        // is false, so any label with the same name conflicts.
        if (clusterLabelByName != null && !clusterLabelByName.getId().equals(labelId)) {
            throw new ValidationException("The label '%s' already exists".formatted(labelName));
        }
    }

    @Transactional
    public void createDefaultLabel(ManagedClusterPK managedClusterId) {
        // A label is created only when the cluster has no labels at all; the name rules in
        // createLabel still apply.
        if (labelRepository.findAllByManagedClusterId(managedClusterId).isEmpty()) {
            createLabel(managedClusterId,
                    Optional.ofNullable(labelProperties.defaultName()).orElse(DEFAULT_LABEL_NAME),
                    Optional.ofNullable(labelProperties.defaultColor()).orElse(DEFAULT_LABEL_COLOR));
        }
    }

    private List<String> checkLabelIssues(ClusterLabel clusterLabel, Set<SparkVersionType> targetSparkVersions) {
        // A target with SPARK2_ON_YARN can run Spark2 apps, so no warning is produced.
        if (targetSparkVersions.contains(SparkVersionType.SPARK2_ON_YARN)) {
            return Collections.emptyList();
        }

        List<String> sparkWarnings = new ArrayList<>();
        // Collects ids of the latest version's executions that use SPARK2_ON_YARN; for executions
        // a1 (Spark2), a2 (other) and a3 (Spark2) the message lists "a1,a3".
        List<String> spark2AppExecutions = clusterLabel.getLatestVersion().getSparkAppExecutions().stream()
                .filter(sparkAppExecution -> sparkAppExecution.getCmSparkVersion().equals(SparkVersionType.SPARK2_ON_YARN))
                .map(SparkAppExecution::getExecutionId)
                .toList();

        if (!spark2AppExecutions.isEmpty()) {
            sparkWarnings.add(String.format(SPARK2_VERSION_WARNING,
                    String.join(",", spark2AppExecutions), clusterLabel.getName()));
        }

        // The result holds at most one warning, and an empty result is returned as an immutable
        // empty list.
        return sparkWarnings.isEmpty() ? Collections.emptyList() : sparkWarnings;
    }

    public ClusterLabel getLabel(Long labelId, ManagedClusterPK managedClusterId) {
        // Both the label id and the managed cluster must match; otherwise LabelNotFoundException
        // carries the label id.
        return labelRepository.findByManagedClusterIdAndId(managedClusterId, labelId)
                .orElseThrow(() -> new LabelNotFoundException(labelId));
    }
}
