/*
 * Manages labels for a source: listing with optional transition scoping and keyword search,
 * creating with per-source name uniqueness, renaming, deleting when no replication policies
 * reference the label, and warning about Spark2 workloads. getCheckedLabels picks the query
 * through getLabels, maps entities to LabelView and, only when both a target server and cluster
 * are given, attaches per-label warnings derived from that target cluster's Spark versions. Create
 * and update both pass through checkLabelName before saveAndFlush.
 */
package com.wellerix.migration.cma.core.sources.label;

import com.wellerix.migration.cma.commons.clients.cm.SparkVersionType;
import com.wellerix.migration.cma.commons.domain.label.Label;
import com.wellerix.migration.cma.commons.domain.scan.workload.SparkAppExecution;
import com.wellerix.migration.cma.commons.domain.sources.SourcePK;
import com.wellerix.migration.cma.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.commons.exceptions.ApiException;
import com.wellerix.migration.cma.commons.exceptions.ValidationException;
import com.wellerix.migration.cma.commons.sources.labels.LabelProvider;
import com.wellerix.migration.cma.commons.targets.TargetClusterProvider;
import com.wellerix.migration.cma.core.sources.label.domain.LabelMapper;
import com.wellerix.migration.cma.core.sources.label.domain.LabelView;
import com.wellerix.migration.cma.core.sources.scan.data.hive.HiveTableService;
import com.wellerix.migration.cma.core.transitions.TransitionService;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.codehaus.plexus.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class LabelService implements LabelProvider {

    private final static Logger LOGGER = LoggerFactory.getLogger(HiveTableService.class);

    public static final String DEFAULT_LABEL_COLOR = "#ffbe73";
    /**
     * Name and color of the label createDefaultLabel adds to a source that has none.
     */
    public static final String DEFAULT_LABEL_NAME = "Default";
    /**
     * Filled with a comma-joined list of execution ids, then the label name.
     */
    public static final String SPARK2_VERSION_WARNING =
            "Spark app(s) '%s' assigned to label '%s' use(s) 'Spark2.x' version while target cluster doesn't have " +
                    "Spark2 service";

    private final LabelRepository labelRepository;
    private final TargetClusterProvider targetClusterProvider;
    private final TransitionService transitionService;

    public LabelService(LabelRepository labelRepository, TargetClusterProvider targetClusterProvider,
                        TransitionService transitionService) {
        this.labelRepository = labelRepository;
        this.targetClusterProvider = targetClusterProvider;
        this.transitionService = transitionService;
    }

    @Transactional
    public Page<LabelView> getCheckedLabels(SourcePK sourceId, Long transitionId, Long targetServerId,
                                                String targetClusterId, String keyword, int pageNumber,
                                                int pageSize) {
        Page<Label> labels =
                getLabels(sourceId,
                transitionId, targetServerId, targetClusterId, keyword, pageNumber, pageSize);
        // The target lookup is skipped for an empty page or when either target id is missing;
        // views are then mapped without setting a check result.
        if (!labels.isEmpty() && targetServerId != null && targetClusterId != null) {
            final Set<SparkVersionType> targetSparkVersions =
                    targetClusterProvider.getTargetCluster(targetServerId, targetClusterId).getTargetSparkVersions();
            // Each label is paired with its view so the check can read the entity while writing
            // its result onto the view; the original pageable and total are reused so paging
            // metadata is unchanged.
            return new PageImpl<>(
                    labels.stream()
                            .map(label -> new AbstractMap.SimpleEntry<>(label, LabelMapper.toLabelView(label)))
                            .peek(labelEntry -> labelEntry.getValue()
                                    .setCheckResult(this.checkLabelIssues(labelEntry.getKey(), targetSparkVersions)))
                            .map(AbstractMap.SimpleEntry::getValue)
                            .collect(Collectors.toList()), labels.getPageable(), labels.getTotalElements());
        } else {
            return LabelMapper.toLabelViews(labels);
        }
    }

    private Page<Label> getLabels(SourcePK sourceId, Long transitionId, Long targetServerId,
                                     String targetClusterId, String keyword, int pageNumber,
                                     int pageSize) {
        // A transition id takes priority over the keyword and source-only queries; the transition
        // search itself filters by transition, not by sourceId.
        if (transitionId != null) {
            // The transition is only verified when both target ids are present; otherwise its
            // labels are returned whatever source it belongs to.
            if (targetServerId != null && targetClusterId != null) {
                final Transition transition = transitionService.getTransition(transitionId);
                // All four ids must match, e.g. a transition from this source to a different
                // cluster yields an empty page.
                final boolean appropriateTransition =
                        Objects.equals(transition.getSourceServerId(), sourceId.getSourceServerId()) &&
                                Objects.equals(transition.getSourceClusterId(), sourceId.getSourceClusterId()) &&
                                Objects.equals(transition.getTargetServerId(), targetServerId) &&
                                Objects.equals(transition.getTargetClusterId(), targetClusterId);
                if (!appropriateTransition) {
                    LOGGER.warn(String.format("Transition with id '%s' doesn't match source with source id '%s' and " +
                                    "target with target server id '%s' and traget cluster id '%s'", transitionId, sourceId,
                            targetServerId, targetClusterId));
                    return Page.empty();
                }
            }
            return labelRepository.search(transitionId, keyword, PageRequest.of(pageNumber, pageSize));
        } else if (StringUtils.isBlank(keyword)) {
            return labelRepository.findAllBySourceId(sourceId, PageRequest.of(pageNumber, pageSize));
        } else {
            return labelRepository.findAllBySourceIdAndNameContainingIgnoreCase(sourceId, keyword, PageRequest.of(pageNumber,
                    pageSize));
        }
    }

    @Transactional
    public Label createLabel(
        SourcePK sourceId,
        CreateLabelRequest createLabelRequest
    ) {

        // Only the request's name and color are used.
        return createLabel(sourceId, createLabelRequest.getLabelName(), createLabelRequest.getColor());
    }

    private Label createLabel(SourcePK sourceId, String labelName, String color) {

        // Runs before the entity is built, so a blank or duplicate name throws before anything is
        // saved.
        checkLabelName(sourceId, labelName);

        final Label label = Label.builder()
                .sourceId(sourceId)
                .name(labelName)
                .color(color)
                .build();
        LOGGER.debug("create label (id: {}, name: {})", label.getId(), label.getName());
        // saveAndFlush writes at once, so database errors surface inside this call rather than at
        // commit.
        return labelRepository.saveAndFlush(label);
    }

    @Transactional
    public Label updateLabel(SourcePK sourceId, LabelView labelView) {
        // Looking up by source and id together makes a label of another source look missing.
        final Label labelEntity =
                labelRepository.findBySourceIdAndId(sourceId, labelView.getId()).orElseThrow(() ->
                        new LabelNotFoundException(labelView.getId()));

        // Passing the label's own id lets it keep its current name without failing the duplicate
        // check.
        checkLabelName(sourceId, labelView.getName(), labelEntity.getId());

        LOGGER.debug("update label (id: {}, name: {})", labelEntity.getId(), labelEntity.getName());

        // Both fields are overwritten, so a null color in the view replaces the stored one.
        labelEntity.setName(labelView.getName());
        labelEntity.setColor(labelView.getColor());
        return labelRepository.saveAndFlush(labelEntity);
    }

    @Override
    @Transactional(readOnly = true)
    public List<Label> getLabelByIdList(SourcePK sourceId, List<Long> labelIds) {
        // Returns early for a null or empty list instead of running an IN query with no values.
        if (CollectionUtils.isEmpty(labelIds)) {
            return Collections.emptyList();
        }
        return labelRepository.findAllBySourceIdAndIdIsIn(sourceId, labelIds);
    }

    @Override
    @Transactional(readOnly = true)
    public List<Label> getLabelByNameList(SourcePK sourceId, List<String> labelNames) {
        // Same early return as getLabelByIdList, for names.
        if (CollectionUtils.isEmpty(labelNames)) {
            return Collections.emptyList();
        }
        return labelRepository.findAllBySourceIdAndNameIsIn(sourceId, labelNames);
    }

    @Transactional
    public void deleteLabel(Long labelId) {
        // A missing label skips the policy check, and deleteById still runs for its id.
        Label label = labelRepository.findById(labelId).orElse(null);
        // Labels referenced by replication policies are kept; the exception stops the method
        // before deletion.
        if (label != null && CollectionUtils.isNotEmpty(label.getPolicies())) {
            throw new ApiException("Label can not be deleted, since it has replication policies");
        }
        LOGGER.debug("deleteLabel: id: {}", labelId);
        labelRepository.deleteById(labelId);
    }

    private void checkLabelName(SourcePK sourceId, String labelName) {
        checkLabelName(sourceId, labelName, null);
    }

    /**
     * A null labelId means creation, so any existing label with this name is a conflict; otherwise
     * a match is allowed only if it is the same label, e.g. renaming label 5 to a name held by
     * label 7 fails.
     */
    private void checkLabelName(SourcePK sourceId, String labelName, Long labelId) {
        if (StringUtils.isBlank(labelName)) {
            LOGGER.error("The label name can not be empty");
            throw new ValidationException("The label name can not be empty");
        }
        Label labelByName = labelRepository.findBySourceIdAndName(sourceId, labelName).orElse(null);
        if (labelByName != null && !labelByName.getId().equals(labelId)) {
            LOGGER.error("The label '%s' already exists".formatted(labelName));
            throw new ValidationException("The label '%s' already exists".formatted(labelName));
        }
    }

    public void createDefaultLabel(SourcePK sourceId) {
        // Only a source with no labels at all gets the default; one with any label, whatever its
        // name, gets none.
        if (labelRepository.findAllBySourceId(sourceId).isEmpty()) {
            createLabel(sourceId, DEFAULT_LABEL_NAME, DEFAULT_LABEL_COLOR);
        }
    }

    /**
     * Detect Spark version problems of the workloads assigned to the label
     *
     * @param label               Label
     * @param targetSparkVersions target concrete Spark versions
     * @return empty list if everything is ok, otherwise problem descriptions
     */
    private List<String> checkLabelIssues(Label label, Set<SparkVersionType> targetSparkVersions) {
        // When the target offers Spark2 on YARN no assigned workload can conflict, so the check
        // stops here.
        if (targetSparkVersions.contains(SparkVersionType.SPARK2_ON_YARN)) {
            return Collections.emptyList();
        }
        final List<String> sparkWarnings = new ArrayList<>();
        // Collects the execution ids of assigned Spark apps whose detected version is Spark2 on
        // YARN.
        final List<String> spark2AppExecutions =
                label.getSparkAppExecutions().stream()
                        .filter(sparkAppExecution -> sparkAppExecution.getCmSparkVersion()
                                .equals(SparkVersionType.SPARK2_ON_YARN))
                        .map(SparkAppExecution::getExecutionId)
                        .toList();
        // All offending ids go into a single warning, e.g. two executions a1 and a2 appear as
        // 'a1,a2'.
        if (!spark2AppExecutions.isEmpty()) {
            sparkWarnings.add(String.format(
                    SPARK2_VERSION_WARNING,
                    String.join(",", spark2AppExecutions),
                    label.getName()));
        }
        if (sparkWarnings.isEmpty()) {
            return Collections.emptyList();
        }
        return sparkWarnings;
    }

}
