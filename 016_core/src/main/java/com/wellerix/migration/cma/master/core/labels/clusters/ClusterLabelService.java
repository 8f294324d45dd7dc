/*
 * Manages labels that belong to one managed cluster: listing, creating, renaming, recolouring and
 * deleting them, and checking them against a migration target. Listing runs through getLabels,
 * which picks a transition-scoped, keyword-filtered or plain query. getCheckedLabels then maps the
 * results to views and, when a target cluster is named, attaches Spark2 warnings built by
 * checkLabelIssues. Creation saves the label, then its first version, and links the two. Both
 * create and update call checkLabelName first, which keeps names non-blank and unique within a
 * cluster.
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

import lombok.RequiredArgsConstructor;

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
@RequiredArgsConstructor
public class ClusterLabelService implements ClusterLabelProvider {

  private static final Logger LOGGER = LoggerFactory.getLogger(ClusterLabelService.class);
  public static final String DEFAULT_LABEL_COLOR = "#ffbe73";
  public static final String DEFAULT_LABEL_NAME = "Default";

  /**
   * The first %s is a comma-joined list of execution ids; the second is the label name.
   */
  public static final String SPARK2_VERSION_WARNING = "Spark app(s) '%s' assigned to " +
      "label '%s' use(s) 'Spark2.x' version while target cluster doesn't have Spark2 service";

  private final LabelRepository labelRepository;
  private final ClusterLabelVersionRepository clusterLabelVersionRepository;
  private final ClusterProvider clusterProvider;
  private final TransitionService transitionService;

  private final LabelProperties labelProperties;

  @Transactional
  public Page<ClusterLabelVersionView> getCheckedLabels(ManagedClusterPK managedClusterId,
      Long transitionId, Long targetServerId, String targetClusterId, String keyword, int pageNumber, int pageSize ) {

    Page<ClusterLabel> labels = getLabels(managedClusterId, transitionId, targetServerId,
        targetClusterId, keyword, pageNumber, pageSize);

    // The target cluster is fetched only when there is something to check. An empty page or a
    // missing target id returns plain views without any cluster lookup.
    if (!labels.isEmpty() && targetServerId != null && targetClusterId != null) {
      Set<SparkVersionType> targetSparkVersions =
          clusterProvider.getCluster(targetServerId, targetClusterId).getTargetSparkVersions();

      // Each entity is paired with its view so the check can read the entity's latest version
      // while the result is stored on the view. The rebuilt page keeps the original pageable and
      // total count.
      return new PageImpl<>(
          labels.stream()
              .map(label -> new AbstractMap.SimpleEntry<>(label,
                  LabelMapper.toClusterLabelVersionView(label)))
              .peek(labelEntry ->
                  labelEntry.getValue().setCheckResult(
                      checkLabelIssues(labelEntry.getKey(), targetSparkVersions)))
              .map(AbstractMap.SimpleEntry::getValue)
              .collect(Collectors.toList()), labels.getPageable(), labels.getTotalElements());
    } else {
      return LabelMapper.toClusterLabelVersionViews(labels);
    }
  }

  private Page<ClusterLabel> getLabels(ManagedClusterPK managedClusterId,
      Long transitionId, Long targetServerId, String targetClusterId, String keyword,
      int pageNumber, int pageSize) {

    // With a transition id, the transition is checked against the source and target only when both
    // target ids are given. Otherwise the labels are searched by transition id alone.
    if (transitionId != null) {
      if (targetServerId != null && targetClusterId != null) {
        Transition transition = transitionService.getTransition(transitionId);

        boolean appropriateTransition =
            Objects.equals(transition.getSourceServerId(), managedClusterId.getServerId())
                && Objects.equals(transition.getSourceClusterId(), managedClusterId.getClusterId())
                && Objects.equals(transition.getTargetServerId(), targetServerId)
                && Objects.equals(transition.getTargetClusterId(), targetClusterId);

        if(!appropriateTransition) {
          LOGGER.warn(String.format("Transition with id '%s' doesn't match source with source id '%s' " +
              "and target with target server id '%s' and traget cluster id '%s'",
              transitionId, managedClusterId, targetServerId, targetClusterId));
          // A mismatched transition yields an empty page with a logged warning, not an error.
          return Page.empty();
        }
      }
      // A null keyword reaches the native query, which treats null as "no name filter".
      return labelRepository.search(transitionId, keyword, PageRequest.of(pageNumber, pageSize));
    } else if (StringUtils.isBlank(keyword)) {
      return labelRepository.findAllByManagedClusterId(managedClusterId, PageRequest.of(pageNumber, pageSize));
    } else {
      return labelRepository.findAllByManagedClusterIdAndNameContainingIgnoreCase(managedClusterId, keyword, PageRequest.of(pageNumber, pageSize));
    }
  }

  @Transactional
  public ClusterLabel createLabel(ManagedClusterPK managedClusterId,
      CreateLabelRequest createLabelRequest) {
    return createLabel(managedClusterId, createLabelRequest.getLabelName(),
        createLabelRequest.getColor());
  }

  private ClusterLabel createLabel(ManagedClusterPK managedClusterId, String labelName, String color) {

    checkLabelName(managedClusterId,labelName);

    // saveAndFlush is needed here so that the generated label id exists before the version row
    // references it.
    ClusterLabel clusterLabel = labelRepository.saveAndFlush(
        ClusterLabel.builder()
            .managedClusterId(managedClusterId)
            .name(labelName)
            .color(color)
            .build()
    );

    // A new label always starts at version 1.
    ClusterLabelVersion clusterLabelVersion =
        clusterLabelVersionRepository.saveAndFlush(ClusterLabelVersion.builder()
            .labelId(clusterLabel.getId())
            .labelVersionNo(1)
            .label(clusterLabel)
            .build()
        );
    // The version is linked onto the label returned by saveAndFlush, so the caller and LabelMapper
    // see it as the latest version.
    clusterLabel.setLatestVersionNo(clusterLabelVersion.getLabelVersionNo());
    clusterLabel.setLatestVersion(clusterLabelVersion);
    LOGGER.debug("create label (id: {}, name: {})", clusterLabel.getId(), clusterLabel.getName());

    return clusterLabel;
  }

  @Transactional
  public ClusterLabel updateLabel(Long labelId, ManagedClusterPK managedClusterId, UpdateLabelRequest request) {
    // Throws LabelNotFoundException unless the label exists under this cluster.
    ClusterLabel clusterLabelEntity = getLabel(labelId, managedClusterId);

    // Passing the label's own id lets a request keep the current name without tripping the
    // duplicate check.
    checkLabelName(managedClusterId, request.name(), clusterLabelEntity.getId());

    // Logged before the rename, so the log shows the old name.
    LOGGER.debug("update label (id: {}, name: {})", clusterLabelEntity.getId(), clusterLabelEntity.getName());
    clusterLabelEntity.setName(request.name());

    // The name is always overwritten, but the colour changes only when the request carries a
    // non-blank value that differs from the current one. A blank colour keeps the existing colour.
    if (StringUtils.isNotBlank(request.color())
        && !Objects.equals(clusterLabelEntity.getColor(), request.color())) {
      clusterLabelEntity.setColor(request.color());
    }

    return labelRepository.saveAndFlush(clusterLabelEntity);
  }

  @Transactional(readOnly = true)
  public List<ClusterLabel> getLabelByIdList(ManagedClusterPK managedClusterId, List<Long> labelIds) {
    // A null or empty id list returns an empty list without a query; the same applies in
    // getLabelByNameList.
    if (CollectionUtils.isEmpty(labelIds)) {
      return Collections.emptyList();
    }

    return labelRepository.findAllByManagedClusterIdAndIdIsIn(managedClusterId, labelIds);
  }

  @Transactional(readOnly = true)
  public List<ClusterLabel> getLabelByNameList(ManagedClusterPK managedClusterId, List<String> labelNames) {
    if (CollectionUtils.isEmpty(labelNames)) {
      return Collections.emptyList();
    }

    return labelRepository.findAllByManagedClusterIdAndNameIsIn(managedClusterId, labelNames);
  }

  @Transactional
  public void deleteLabel(Long labelId) {
    LOGGER.debug("deleteLabel: id: {}", labelId);
    labelRepository.deleteById(labelId);
  }

  private void checkLabelName(ManagedClusterPK managedClusterId, String labelName) {
    checkLabelName(managedClusterId, labelName, null);
  }

  /**
   * A blank name is rejected. An existing label with the same name in the cluster is rejected
   * unless its id equals labelId. On create, labelId is null, so any match fails: if label 9 is
   * named "A", renaming label 7 to "A" throws, while renaming label 9 to "A" passes.
   */
  private void checkLabelName(ManagedClusterPK managedClusterId, String labelName, Long labelId) {

    if (StringUtils.isBlank(labelName)) {
      throw new ValidationException("The label name can not be empty");
    }

    ClusterLabel clusterLabelByName = labelRepository
        .findByManagedClusterIdAndName(managedClusterId, labelName).orElse(null);

    if (clusterLabelByName != null && !clusterLabelByName.getId().equals(labelId)) {
        throw new ValidationException("The label '%s' already exists".formatted(labelName));
    }
  }

  @Transactional
  public void createDefaultLabel(ManagedClusterPK managedClusterId) {

    // Runs only for a cluster with no labels at all, so repeated calls create at most one default
    // label.
    if (labelRepository.findAllByManagedClusterId(managedClusterId).isEmpty()) {
      // Configured defaults win; a null property falls back to the constants above.
      createLabel(managedClusterId,
          Optional.ofNullable(labelProperties.defaultName()).orElse(DEFAULT_LABEL_NAME),
          Optional.ofNullable(labelProperties.defaultColor()).orElse(DEFAULT_LABEL_COLOR));
    }
  }

  private List<String> checkLabelIssues(
      ClusterLabel clusterLabel, Set<SparkVersionType> targetSparkVersions) {

    // A target that offers Spark2 on YARN raises no warnings.
    if (targetSparkVersions.contains(SparkVersionType.SPARK2_ON_YARN)) {
      return Collections.emptyList();
    }

    List<String> sparkWarnings = new ArrayList<>();
    // Only the latest version's executions are examined. For apps "a1" and "a2" on label "L", one
    // message is produced with 'a1,a2' and 'L' filled in.
    List<String> spark2AppExecutions = clusterLabel.getLatestVersion().getSparkAppExecutions()
        .stream()
        .filter(sparkAppExecution -> sparkAppExecution.getCmSparkVersion()
            .equals(SparkVersionType.SPARK2_ON_YARN))
        .map(SparkAppExecution::getExecutionId)
        .toList();

    if (!spark2AppExecutions.isEmpty()) {
      sparkWarnings.add(String.format(SPARK2_VERSION_WARNING,
          String.join(",", spark2AppExecutions), clusterLabel.getName()));
    }

    if (sparkWarnings.isEmpty()) {
      return Collections.emptyList();
    }

    return sparkWarnings;
  }

  /**
   * Matching on both cluster and id means a label from another cluster fails exactly like an
   * unknown id.
   */
  public ClusterLabel getLabel(Long labelId, ManagedClusterPK managedClusterId) {
    return labelRepository.findByManagedClusterIdAndId(managedClusterId, labelId)
        .orElseThrow(() -> new LabelNotFoundException(labelId));
  }

}
