/*
 * Keeps a transition's Spark execution properties and the execution commands built from them in
 * step. createTransitionProperties seeds a transition's properties from scanned source properties
 * and prefers values already set on the target side. initTransitionExecutionCommandsFromProperties
 * then builds each execution's command from those properties. updateProperties applies edits to
 * stored property values, can spread a change to every property in the transition with the same
 * name and old value, and rebuilds the command of each execution it touched in both the transition
 * and target stores. Commands are derived through getExecutionCommandFromProperties, which
 * combines an execution's current command with its property set.
 */
package com.wellerix.migration.cma.core.transitions.configuration.spark.execution.properties;

import com.wellerix.migration.cma.commons.domain.ClusterPlatform;
import com.wellerix.migration.cma.commons.domain.scan.workload.SparkAppExecutionProperty;
import com.wellerix.migration.cma.commons.domain.scan.workload.SparkAppExecutionUtil;
import com.wellerix.migration.cma.commons.domain.scan.workload.SparkAppLocationType;
import com.wellerix.migration.cma.commons.domain.scan.workload.SparkTargetAppExecution;
import com.wellerix.migration.cma.commons.domain.scan.workload.SparkTargetAppExecutionProperty;
import com.wellerix.migration.cma.commons.domain.scan.workload.SparkTransitionAppExecution;
import com.wellerix.migration.cma.commons.domain.scan.workload.SparkTransitionAppExecutionProperty;
import com.wellerix.migration.cma.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.commons.targets.datasets.workload.spark.SparkTargetAppExecutionPropertyProvider;
import com.wellerix.migration.cma.commons.targets.datasets.workload.spark.SparkTargetAppExecutionProvider;
import com.wellerix.migration.cma.commons.transitions.configuration.spark.SparkTransitionAppExecutionPropertyProvider;
import com.wellerix.migration.cma.core.transitions.configuration.spark.execution.SparkTransitionAppExecutionRepository;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class SparkTransitionAppExecutionPropertyService implements SparkTransitionAppExecutionPropertyProvider {

  private static final Logger LOGGER = LoggerFactory.getLogger(
    SparkTransitionAppExecutionPropertyService.class);

  private final SparkTransitionAppExecutionPropertyRepository sparkTransitionAppExecutionPropertyRepository;

  private final SparkTransitionAppExecutionRepository sparkTransitionAppExecutionRepository;

  /**
   * Supplies target-side property values, which take precedence over processed values when
   * transition properties are created.
   */
  private final SparkTargetAppExecutionPropertyProvider sparkTargetAppExecutionPropertyProvider;

  /**
   * Lists target executions, which decide whether init overwrites an execution command, and
   * receives executions rebuilt during updates.
   */
  private final SparkTargetAppExecutionProvider sparkTargetAppExecutionProvider;


  public SparkTransitionAppExecutionPropertyService(
      final SparkTransitionAppExecutionPropertyRepository sparkTransitionAppExecutionPropertyRepository,
      final SparkTransitionAppExecutionRepository sparkTransitionAppExecutionRepository,
      final SparkTargetAppExecutionPropertyProvider sparkTargetAppExecutionPropertyProvider,
      final SparkTargetAppExecutionProvider sparkTargetAppExecutionProvider) {
    this.sparkTransitionAppExecutionPropertyRepository = sparkTransitionAppExecutionPropertyRepository;
    this.sparkTransitionAppExecutionRepository = sparkTransitionAppExecutionRepository;
    this.sparkTargetAppExecutionPropertyProvider = sparkTargetAppExecutionPropertyProvider;
    this.sparkTargetAppExecutionProvider = sparkTargetAppExecutionProvider;
  }

  /**
   * Returns every stored property of one execution within the given transition.
   */
  @Transactional
  public List<SparkTransitionAppExecutionProperty> getTransactionProperties(Long transitionId, String executionId) {
    return sparkTransitionAppExecutionPropertyRepository.findAllByTransitionIdAndExecutionId(transitionId, executionId);
  }

  /**
   * Views for other transitions are dropped before any lookup. The result holds only views whose
   * target value differed from the stored value. When updateAll is true, a change also reaches
   * other properties that share its name and old value.
   */
  @Transactional
  public List<SparkTransitionAppExecutionPropertyView> updateProperties(final Long transitionId,
          final List<SparkTransitionAppExecutionPropertyView> views, final boolean updateAll) {
    List<SparkTransitionAppExecutionPropertyView> result = new ArrayList<>();

    List<SparkTransitionAppExecutionPropertyView> viewList =
        views.stream().filter(v -> v.getTransitionId().equals(transitionId)).collect(Collectors.toList());

    for (SparkTransitionAppExecutionPropertyView view : viewList) {
      SparkTransitionAppExecutionProperty o =
          sparkTransitionAppExecutionPropertyRepository.findByTransitionIdAndExecutionIdAndSequenceId(
              view.getTransitionId(), view.getExecutionId(), view.getSequenceId());

      // Captured before the change so that the updateAll lookup matches on the old value. For
      // example, editing spark.executor.memory from 4g to 8g finds every property in the
      // transition named spark.executor.memory with value 4g and sets each to 8g.
      String valueBeforeModify = o.getPropertyValue();
      // update the target value
      if (!view.getTargetValue().equals(o.getPropertyValue())) {
        // The loaded property is changed in place within the transaction rather than through an
        // explicit save call.
        o.setPropertyValue(view.getTargetValue());
        result.add(view);
      }

      // update the other properties with the same property name and value in the same transition
      if (updateAll) {
        List<SparkTransitionAppExecutionProperty> properties =
            sparkTransitionAppExecutionPropertyRepository.findAllByTransitionIdAndPropertyNameAndPropertyValue(
                view.getTransitionId(), view.getPropertyName(), valueBeforeModify);
      
        for (SparkTransitionAppExecutionProperty p : properties) {
          p.setPropertyValue(view.getTargetValue());
        }
        // Each other execution whose property was changed gets its command rebuilt once. distinct
        // avoids repeats, and the view's own execution is skipped because it is rebuilt after this
        // block.
        properties.stream()
            .map(SparkTransitionAppExecutionProperty::getExecutionId)
            .distinct()
            .filter(id -> !id.equals(view.getExecutionId()))
            .forEach(id -> saveTransitionExecutionCommandsFromProperties(
                sparkTransitionAppExecutionRepository.findByTransitionIdAndExecutionId(transitionId, id)));
      }

      // Runs for every view, changed or not. This view's execution is regenerated here.
      saveTransitionExecutionCommandsFromProperties(
          sparkTransitionAppExecutionRepository.findByTransitionIdAndExecutionId(
              transitionId, view.getExecutionId()));
    }
    return result;
  }

  /**
   * Creates one transition property per key of processedProperties and saves them all in a single
   * batch.
   */
  @Override
  @Transactional
  public List<SparkTransitionAppExecutionProperty> createTransitionProperties(final Transition transition,
      final Map<SparkAppExecutionProperty, String> processedProperties) {
    List<SparkTargetAppExecutionProperty> targetProperties =
        sparkTargetAppExecutionPropertyProvider.getAllSparkTargetAppExecutionProperty(transition);

    // The target cluster's platform decides the storage location type given to properties that
    // carry a location.
    ClusterPlatform targetClusterPlatform =
        ClusterPlatform.getClusterPlatform(transition.getTarget().getTargetCluster().getClusterPlatform());
    SparkAppLocationType targetCloudStorageType =
        SparkAppLocationType.getSparkAppLocationTypeByClusterPlatform(targetClusterPlatform);

    return sparkTransitionAppExecutionPropertyRepository.saveAllAndFlush(processedProperties.keySet()
        .stream()
        .map(s -> {
          // A target property with the same executionId and sequenceId wins over the processed
          // value. The location type becomes the target platform's storage type only when the
          // source property had one; otherwise it stays null.
          return SparkTransitionAppExecutionProperty.builder()
            .transitionId(transition.getId())
            .sequenceId(s.getSequenceId())
            .executionId(s.getExecutionId())
            .sourceClusterId(s.getSourceClusterId())
            .sourceServerId(s.getSourceServerId())
            .propertyName(s.getPropertyName())
            .propertyValue(targetProperties.stream()
                .filter(
                    tp -> tp.getExecutionId().equals(s.getExecutionId()) && tp.getSequenceId().equals(s.getSequenceId()))
                .findFirst()
                .map(SparkTargetAppExecutionProperty::getPropertyValue)
                .orElse(processedProperties.get(s)))
            .locationType(s.getLocationType() == null ? null : targetCloudStorageType)
            .build();
        })
        .collect(Collectors.toList()));
  }

  /**
   * For each execution in the transition, the command built from its properties is stored as the
   * generated command. It also becomes the execution command, but only when no target execution
   * with that id exists, so a command already held on the target side is kept.
   */
  @Override
  @Transactional
  public void initTransitionExecutionCommandsFromProperties(Long transitionId) {
    List<SparkTransitionAppExecution> sparkTransitionAppExecutions =
        sparkTransitionAppExecutionRepository.findAllByTransitionId(transitionId);

    List<SparkTargetAppExecution> sparkTargetAppExecutions =
        sparkTargetAppExecutionProvider.getTargetAppExecutions(transitionId);

    sparkTransitionAppExecutions.forEach(sparkTransitionAppExecution -> {
      // The execution is refreshed from the repository first, so the command is built from its
      // stored state.
      sparkTransitionAppExecutionRepository.refresh(sparkTransitionAppExecution);
      String generatedCommand = getExecutionCommandFromProperties(sparkTransitionAppExecution);

      if (sparkTargetAppExecutions.stream().noneMatch(st -> st.getExecutionId().equals(sparkTransitionAppExecution.getExecutionId()))) {
        sparkTransitionAppExecution.setExecutionCommand(generatedCommand);
      }

      sparkTransitionAppExecution.setGeneratedCommand(generatedCommand);
      sparkTransitionAppExecutionRepository.saveAndFlush(sparkTransitionAppExecution);
    });
  }

  /**
   * Unlike init, this overwrites both the execution command and the generated command. It sends
   * the execution to the target provider before saving it in the transition repository.
   */
  private void saveTransitionExecutionCommandsFromProperties(final SparkTransitionAppExecution sparkTransitionAppExecution) {
    String generatedCommand = getExecutionCommandFromProperties(sparkTransitionAppExecution);
    sparkTransitionAppExecution.setExecutionCommand(generatedCommand);
    sparkTransitionAppExecution.setGeneratedCommand(generatedCommand);

    sparkTargetAppExecutionProvider.saveTargetAppExecutions(List.of(sparkTransitionAppExecution));
    sparkTransitionAppExecutionRepository.saveAndFlush(sparkTransitionAppExecution);
  }

  /**
   * Returns an empty string when the execution has no property set. Otherwise it passes the
   * current command and the properties to SparkAppExecutionUtil to produce the new command.
   */
  public static String getExecutionCommandFromProperties(
      final SparkTransitionAppExecution sparkTransitionAppExecution) {
    Set<SparkTransitionAppExecutionProperty> sparkAppExecutionProperties =
        sparkTransitionAppExecution.getSparkTransitionAppExecutionProperties();

    if (sparkAppExecutionProperties == null) {
      return "";
    }

    // Each sequenceId is stored as a string and parsed to an int for the utility, so a non-numeric
    // sequence id throws NumberFormatException here.
    List<SparkAppExecutionUtil.SparkProperty> properties = sparkAppExecutionProperties.stream()
        .map(
            p ->
                SparkAppExecutionUtil.SparkProperty.builder()
                    .name(p.getPropertyName())
                    .value(p.getPropertyValue())
                    .sequenceId(Integer.parseInt(p.getSequenceId()))
                    .build())
        .collect(Collectors.toList());

    // The currently stored execution command is the base, so rebuilding after an earlier overwrite
    // starts from that already generated command.
    return SparkAppExecutionUtil.getExecutionCommandFromProperties(
        sparkTransitionAppExecution.getExecutionCommand(),
        properties
    );
  }
}
