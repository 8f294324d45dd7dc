/*
 * Manages labels scoped to the source cluster of the current transition and attaches them to Hive
 * tables, HDFS locations and Hive SQL files. Every transition-scoped method first checks the given
 * transitionId against the transition held in the shared Context, which also supplies the source
 * cluster key. Label names are unique per source cluster: creation and renames check for an
 * existing name first. assignLabel finds or creates the label by name, then merges the requested
 * items into the label's existing sets, never removing any.
 */
package com.wellerix.migration.cma.plugins.pc.label;

import com.wellerix.migration.cma.commons.context.Context;
import com.wellerix.migration.cma.commons.domain.sources.SourceClusterPK;
import com.wellerix.migration.cma.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.commons.exceptions.ApiException;
import com.wellerix.migration.cma.commons.exceptions.ValidationException;
import com.wellerix.migration.cma.commons.plugins.BasePluginService;
import com.wellerix.migration.cma.commons.plugins.PluginDetailsProvider;
import com.wellerix.migration.cma.commons.plugins.PluginService;
import com.wellerix.migration.cma.plugins.pc.label.domain.MasterTableLabel;
import com.wellerix.migration.cma.plugins.pc.label.domain.MasterTableLabelMapper;
import com.wellerix.migration.cma.plugins.pc.label.domain.MasterTableLabelView;
import com.wellerix.migration.cma.plugins.pc.scan.data.hdfs.HdfsLocationService;
import com.wellerix.migration.cma.plugins.pc.scan.data.hdfs.domain.HdfsLocation;
import com.wellerix.migration.cma.plugins.pc.scan.data.hive.HiveTableService;
import com.wellerix.migration.cma.plugins.pc.scan.data.hive.domain.HiveTable;
import com.wellerix.migration.cma.plugins.pc.scan.workload.hive.files.HiveSQLFile;
import com.wellerix.migration.cma.plugins.pc.scan.workload.hive.files.HiveSQLFileService;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.collections.CollectionUtils;
import org.codehaus.plexus.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class MasterTableLabelService extends BasePluginService implements PluginService {

  /**
   * Log output from this class is recorded under HiveTableService's logger name.
   */
  private static final Logger LOGGER = LoggerFactory.getLogger(HiveTableService.class);

  /**
   * Color given to labels created implicitly by assignLabel.
   */
  public static final String DEFAULT_LABEL_COLOR = "#00ffff";

  private final MasterTableLabelRepository labelRepository;

  private final Context context;

  private final HiveTableService hiveTableService;

  private final HdfsLocationService hdfsLocationService;

  private final HiveSQLFileService hiveSQLFileService;

  public MasterTableLabelService(PluginDetailsProvider pluginDetailsProvider,
                                 MasterTableLabelRepository labelRepository,
                                 Context context,
                                 HiveTableService hiveTableService,
                                 HdfsLocationService hdfsLocationService,
                                 HiveSQLFileService hiveSQLFileService) {
    super(pluginDetailsProvider);
    this.labelRepository = labelRepository;
    this.context = context;
    this.hiveTableService = hiveTableService;
    this.hdfsLocationService = hdfsLocationService;
    this.hiveSQLFileService = hiveSQLFileService;
  }

  @Transactional
  public Page<MasterTableLabelView> getLabels(Long transitionId, int pageNumber, int pageSize) {
    // pageNumber is zero-based. PageRequest.of throws IllegalArgumentException for a negative page
    // or a size below 1.
    return MasterTableLabelMapper.toMasterTableLabelViews(
        labelRepository.findAllBySourceClusterId(
            getSourceClusterPkByTransitionId(transitionId),
            PageRequest.of(pageNumber, pageSize)));
  }

  @Transactional
  public MasterTableLabel assignLabel(Long transitionId, AssignLabelRequest assignLabelRequest) {
    if (assignLabelRequest == null) {
      LOGGER.error("The assignLabelRequest must be specified!");
      throw new ValidationException("An error occurred while assigning the label!");
    }
    if (StringUtils.isBlank(assignLabelRequest.getLabelName())) {
      LOGGER.error("Label name is not specified!");
      throw new ValidationException("The label name must be specified!");
    }
    // Null and empty lists count the same, so a request listing only Hive table ids passes this
    // check.
    if (CollectionUtils.isEmpty(assignLabelRequest.getHdfsLocationIds()) &&
        CollectionUtils.isEmpty(assignLabelRequest.getHiveTableIds()) &&
        CollectionUtils.isEmpty(assignLabelRequest.getHiveStatementPaths())) {
      LOGGER.error("At least one element must be selected!");
      throw new ValidationException("At least one element must be selected!");
    }

    // Resolving the source cluster key throws ApiException on a transition mismatch, before any
    // lookup. An unknown name creates a label with the default color.
    MasterTableLabel masterTableLabel = labelRepository
        .findBySourceClusterIdAndName(getSourceClusterPkByTransitionId(transitionId),
            assignLabelRequest.getLabelName())
            .orElseGet(
                () -> createLabel(transitionId, assignLabelRequest.getLabelName()));
    LOGGER.debug("assign label (id: {}, name: {})", masterTableLabel.getId(), masterTableLabel.getName());
    Transition transition = context.getTransitionContext().getTransition();
    // Items are loaded and merged only while the Context still holds the requested transition.
    if (transition != null && transition.getId().equals(transitionId)) {

      List<HiveTable> hiveTables = hiveTableService.getHiveTablesByIdList(assignLabelRequest.getHiveTableIds());
      List<HdfsLocation> hdfsLocations = hdfsLocationService.getHdfsLocationsByIdList(assignLabelRequest.getHdfsLocationIds());
      List<HiveSQLFile> hiveSQLFiles = hiveSQLFileService.getHiveSQLFiles(assignLabelRequest.getHiveStatementPaths());

      //if the parent directory is present in the list then all of its subdirs must be present
      hdfsLocations.addAll(hdfsLocationService.collectHdfsSubLocations(transitionId, hdfsLocations));

      // The current set may be null on a freshly created label, hence the empty-set fallback. The
      // result is a set, so duplicates collapse: existing {A} plus requested {A, B} becomes {A,
      // B}.
      masterTableLabel.setHiveTables(
          Stream.concat(Optional.ofNullable(masterTableLabel.getHiveTables()).orElse(Collections.emptySet()).stream(),
              hiveTables.stream()).collect(Collectors.toSet()));

      masterTableLabel.setHdfsLocations(
          Stream.concat(Optional.ofNullable(masterTableLabel.getHdfsLocations()).orElse(Collections.emptySet()).stream(),
              hdfsLocations.stream()).collect(Collectors.toSet()));

      masterTableLabel.setHiveSQLFiles(
          Stream.concat(Optional.ofNullable(masterTableLabel.getHiveSQLFiles()).orElse(Collections.emptySet()).stream(),
              hiveSQLFiles.stream()).collect(Collectors.toSet()));

      // No save call is made here. The changed collections rely on the surrounding transaction to
      // be written.
      return masterTableLabel;
    } else {
      LOGGER.error("Error during the Hive table loading: could not find the transition");
      throw new ApiException("Error during the Hive table loading: could not find the transition");
    }
  }

  /**
   * Used for implicit creation during assignment.
   */
  @Transactional
  public MasterTableLabel createLabel(Long transitionId, String labelName) {
    return createLabel(transitionId, labelName, DEFAULT_LABEL_COLOR);
  }

  @Transactional
  public MasterTableLabel createLabel(Long transitionId, CreateLabelRequest createLabelRequest) {
    return createLabel(transitionId, createLabelRequest.getLabelName(), createLabelRequest.getColor());
  }

  private MasterTableLabel createLabel(Long transitionId, String labelName, String color) {
    // Rejects a name already present in this transition's source cluster.
    if (labelRepository.existsBySourceClusterIdAndName(getSourceClusterPkByTransitionId(transitionId), labelName)) {
      LOGGER.error("The label '{}' already exists", labelName);
      throw new ApiException(String.format("The label '%s' already exists", labelName));
    }
    MasterTableLabel label = MasterTableLabel.builder()
        .sourceClusterId(getSourceClusterPkByTransitionId(transitionId))
        .name(labelName)
        .color(color)
        .build();
    LOGGER.debug("create label (id: {}, name: {})", label.getId(), label.getName());
    // Flushing immediately writes the row, so the generated id is available to the caller and the
    // mapper.
    return labelRepository.saveAndFlush(label);
  }

  @Transactional
  public MasterTableLabel updateLabel(UpdateLabelRequest updateLabelRequest) {
    // Throws the not-found error when the id matches no label.
    MasterTableLabel label = labelRepository.findById(updateLabelRequest.getId())
        .orElseThrow(() -> new MasterTableLabelNotFoundException(updateLabelRequest.getId()));
    LOGGER.debug("update label (id: {}, name: {})", label.getId(), label.getName());
    // The uniqueness check runs only when the name changes. Renaming "pii" to "pii" skips it,
    // while renaming to "raw" fails if "raw" already exists in the label's source cluster.
    if (!StringUtils.equals(label.getName(), updateLabelRequest.getLabelName())
        && labelRepository.existsBySourceClusterIdAndName(label.getSourceClusterId(), updateLabelRequest.getLabelName())) {
      LOGGER.error("The label '{}' already exists", updateLabelRequest.getLabelName());
      throw new ApiException(String.format("The label '%s' already exists", updateLabelRequest.getLabelName()));
    }
    // Both name and color are replaced by the request values as given.
    label.setName(updateLabelRequest.getLabelName());
    label.setColor(updateLabelRequest.getColor());
    return labelRepository.saveAndFlush(label);
  }

  /**
   * Derives the source cluster key from the transition's source cluster id and source server id.
   * It throws ApiException when the Context holds no transition or a different one.
   */
  private SourceClusterPK getSourceClusterPkByTransitionId(Long transitionId) {
    Transition transition = context.getTransitionContext().getTransition();
    if (transition != null && transition.getId().equals(transitionId)) {
      return SourceClusterPK.builder()
          .clusterId(transition.getSourceClusterId())
          .sourceServerId(transition.getSourceServerId()).build();
    } else {
      LOGGER.error("Error during the Hive table loading: could not find the transition");
      throw new ApiException("Error during the Hive table loading: could not find the transition");
    }
  }

  @Transactional(readOnly = true)
  public List<MasterTableLabel> getMasterTableLabelByIdList(List<Long> labelIds) {
    // A null or empty input returns an empty list without querying the repository.
    if (CollectionUtils.isEmpty(labelIds)) {
      return Collections.emptyList();
    } else {
      return labelRepository.findAllByIdIsIn(labelIds);
    }
  }

  @Transactional(readOnly = true)
  public List<MasterTableLabel> getMasterTableLabelByNameList(SourceClusterPK sourceClusterId, List<String> labelNames) {
    // A null or empty name list returns an empty list without querying the repository.
    if (CollectionUtils.isEmpty(labelNames)) {
      return Collections.emptyList();
    } else {
      return labelRepository.findAllBySourceClusterIdAndNameIsIn(sourceClusterId, labelNames);
    }
  }

  @Transactional
  public void deleteLabel(Long labelId) {
    LOGGER.debug("deleteLabel: id: {}", labelId);
    // Deletes by id alone, without resolving a transition or source cluster.
    labelRepository.deleteById(labelId);
  }
}
