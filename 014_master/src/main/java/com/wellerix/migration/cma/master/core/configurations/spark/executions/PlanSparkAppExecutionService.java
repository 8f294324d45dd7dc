/*
 * Keeps per-plan copies of Spark application executions, keyed by plan, plan version and execution
 * id, along with their properties and commands. Executions come from cluster labels in the
 * transition context. Their commands are rewritten and formatted, they are stored for the plan's
 * latest version, and their generated command is then rebuilt from the stored properties.
 * refreshConfigurations reconciles the stored executions with the selected label versions, and
 * createNewPlanVersion copies them and their properties to a new version. Apart from the metadata
 * query, which can take an explicit version, lookups and deletes act on the plan's latest version.
 */
package com.wellerix.migration.cma.master.core.configurations.spark.executions;

import com.wellerix.migration.cma.master.commons.configurations.spark.PlanSparkAppExecutionProvider;
import com.wellerix.migration.cma.master.commons.context.Context;
import com.wellerix.migration.cma.master.commons.domain.label.LabelVersionPK;
import com.wellerix.migration.cma.master.commons.domain.label.PlanLabelVersion;
import com.wellerix.migration.cma.master.commons.domain.plans.Plan;
import com.wellerix.migration.cma.master.commons.domain.scan.workload.PlanSparkAppExecution;
import com.wellerix.migration.cma.master.commons.domain.scan.workload.PlanSparkAppExecutionPK;
import com.wellerix.migration.cma.master.commons.domain.scan.workload.PlanSparkAppExecutionProperty;
import com.wellerix.migration.cma.master.commons.domain.scan.workload.SparkAppExecution;
import com.wellerix.migration.cma.master.commons.domain.scan.workload.SparkAppExecutionType;
import com.wellerix.migration.cma.master.commons.domain.scan.workload.SparkAppExecutionUtil;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionAdditionalParam;
import com.wellerix.migration.cma.master.core.configurations.spark.executions.model.PlanSparkAppExecutionWithLabelVersion;
import com.wellerix.migration.cma.master.core.configurations.spark.executions.model.UpdateExecutionCommandRequest;
import com.wellerix.migration.cma.master.core.configurations.spark.executions.properties.PlanSparkAppExecutionPropertiesView;
import com.wellerix.migration.cma.master.core.configurations.spark.executions.properties.PlanSparkAppExecutionPropertyService;
import com.wellerix.migration.cma.master.core.plans.PlanService;
import com.wellerix.migration.cma.master.core.sources.scan.workload.spark.app.execution.property.SparkAppExecutionPropertyService;

import jakarta.validation.constraints.NotNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.validation.annotation.Validated;

@Validated
@Service
@AllArgsConstructor
public class PlanSparkAppExecutionService implements PlanSparkAppExecutionProvider {

    private static final Logger LOGGER = LoggerFactory.getLogger(PlanSparkAppExecutionService.class);
    private final PlanSparkAppExecutionRepository planSparkAppExecutionRepository;
    private final PlanSparkAppExecutionPropertyService planSparkAppExecutionPropertyService;
    private final PlanService planService;
    private final SparkAppExecutionPropertyService sparkAppExecutionPropertyService;
    /**
     * Supplies the transition context; only createSparkAppExecutionConfigurationFromClusterLabels
     * reads it.
     */
    private final Context context;

    /**
     * The plan is loaded even when a version is given; an empty version falls back to the latest,
     * so with latest version 3 an empty Optional reads version 3 rows.
     */
    @Transactional
    public List<PlanSparkAppExecutionMetadataView> getPlanSparkAppExecutionMetadata(Long planId, Optional<Integer> planVersionNo) {
        Plan plan = planService.getPlan(planId);
        return planSparkAppExecutionRepository.findAllByPlanIdAndPlanVersionNo(planId, planVersionNo.orElse(plan.getLatestVersionNo()))
                .stream()
                .map(transitionExecution -> new PlanSparkAppExecutionMetadataView(transitionExecution.getExecutionId(),
                        transitionExecution.getSparkAppExecution().getAppNames()))
                .collect(Collectors.toList());
    }

    /**
     * Always searches the plan's latest version, so an execution stored only under an older
     * version is reported as not found.
     */
    public PlanSparkAppExecution getPlanSparkAppExecution(Long planId, String executionId) {
        Plan plan = planService.getPlan(planId);
        PlanSparkAppExecution planSparkAppExecution = planSparkAppExecutionRepository.findByPlanIdAndPlanVersionNoAndExecutionId(plan.getId(), plan.getLatestVersionNo(), executionId);
        // A missing row becomes a not-found exception carrying the requested plan and execution
        // ids, rather than a null returned to callers.
        if (planSparkAppExecution == null) {
            throw new PlanSparkAppExecutionNotFoundException(planId, executionId);
        }
        return planSparkAppExecution;
    }

    /**
     * Builds a command preview from the view's target values applied to the execution's stored
     * command; nothing is saved.
     */
    @Transactional
    public String getPlanSparkAppExecutionGeneratedCommand(
            PlanSparkAppExecution sparkTransitionAppExecution,
            PlanSparkAppExecutionPropertiesView propertiesView) {

        // Sequence ids are strings parsed with Integer.parseInt, so a non-numeric id throws
        // NumberFormatException and the whole preview fails.
        List<SparkAppExecutionUtil.SparkProperty> properties =
                propertiesView.getProperties().stream().map(p ->
                        SparkAppExecutionUtil.SparkProperty.builder()
                                .name(p.getPropertyName())
                                .value(p.getTargetValue())
                                .sequenceId(Integer.parseInt(p.getSequenceId()))
                                .build()).collect(Collectors.toList());

        return SparkAppExecutionUtil.getExecutionCommandFromProperties(
                sparkTransitionAppExecution.getExecutionCommand(), properties);
    }

    /**
     * Only the latest-version row is changed, because the lookup goes through
     * getPlanSparkAppExecution; saveAndFlush writes it immediately.
     */
    @Transactional
    public PlanSparkAppExecution updateExecutionCommand(Long planId, String executionId, UpdateExecutionCommandRequest request) {
        PlanSparkAppExecution planSparkAppExecution = getPlanSparkAppExecution(planId, executionId);
        planSparkAppExecution.setExecutionCommand(request.executionCommand());
        return planSparkAppExecutionRepository.saveAndFlush(planSparkAppExecution);
    }

    @Override
    @Transactional
    public List<PlanSparkAppExecution> getPlanSparkAppExecutionsByTransitionId(Long transitionId) {
        return planSparkAppExecutionRepository.findAllByTransitionId(transitionId);
    }

    /**
     * Reads the Spark-migration flag and labels from the transition context, so it must run while
     * that context is populated.
     */
    public void createSparkAppExecutionConfigurationFromClusterLabels(Plan plan) {
        TransitionAdditionalParam transitionAdditionalParam = context.getTransitionContext().getTransitionAdditionalParam();

        if (!transitionAdditionalParam.isSparkWorkloadToMigrate()) {
            LOGGER.info("There is no Spark workload to migrate for Plan ID: {}", plan.getId());
            return;
        }

        // Takes executions from each label's latest version; collecting into a set merges entries
        // that compare equal across labels.
        Set<SparkAppExecution> sparkAppExecutions = transitionAdditionalParam.getLabels().stream()
                .map(label -> label.getLatestVersion().getSparkAppExecutions())
                .flatMap(Collection::stream)
                .collect(Collectors.toSet());

        if (sparkAppExecutions.isEmpty()) {
            LOGGER.info("No Spark App Executions found in Cluster Labels for Plan ID: {}", plan.getId());
            return;
        }

        createPlanSparkAppExecution(plan, sparkAppExecutions);
    }

    /**
     * Order matters here: commands are rewritten before plan rows copy them, properties are
     * created after the rows exist, and each row is refreshed before its generated command is
     * derived.
     */
    private void createPlanSparkAppExecution(Plan plan, Collection<SparkAppExecution> sparkAppExecutions) {
        // Only executions with a blank formatted command are rewritten, so ones already formatted
        // keep their command and are not prefixed again.
        sparkAppExecutions.stream()
                .filter(sparkAppExecution -> StringUtils.isBlank(sparkAppExecution.getFormattedExecutionCommand()))
                .forEach(sparkAppExecution -> {
                    String executionCommand = sparkAppExecution.getExecutionCommand();
                    // The command's type decides both the extra property processing and how many
                    // leading characters are replaced below.
                    SparkAppExecutionType executionType = SparkAppExecutionType.getSparkAppExecutionType(executionCommand);
                    if (executionType.equals(SparkAppExecutionType.APPLICATION_MASTER)) {
                        // Application-master executions have their properties processed first,
                        // since those properties are read a few lines below to build the formatted
                        // command.
                        sparkAppExecutionPropertyService.processApplicationMasterSparkAppExecutionProperties(sparkAppExecution);
                    }
                    // Replaces the leading class path with the executor of the execution's CM
                    // Spark version; the command must be at least as long as that class path or
                    // substring throws.
                    sparkAppExecution.setExecutionCommand(sparkAppExecution.getCmSparkVersion().sparkExecutor + executionCommand.substring(executionType.getClassPath().length()));

                    List<SparkAppExecutionUtil.SparkProperty> properties =
                            sparkAppExecution.getSparkAppExecutionProperties().stream().map(p ->
                                    SparkAppExecutionUtil.SparkProperty.builder()
                                            .name(p.getPropertyName())
                                            .value(p.getPropertyValue())
                                            .sequenceId(Integer.parseInt(p.getSequenceId()))
                                            .build()
                            ).toList();

                    // The local executionCommand still holds the value read before the rewrite
                    // above, so the formatted command is built from that earlier text.
                    String formattedCommand = SparkAppExecutionUtil.getExecutionCommandFromProperties(
                            executionCommand, properties);

                    sparkAppExecution.setFormattedExecutionCommand(formattedCommand);
                });

        // Plan rows copy each execution's command as it stands now, so rewritten executions
        // contribute their rewritten command.
        List<PlanSparkAppExecution> planSparkAppExecutions = createTransitionAppExecution(plan, sparkAppExecutions);
        planSparkAppExecutionPropertyService.createPlanSparkAppExecutionProperties(plan, sparkAppExecutions);

        // Rows are saved a second time, now carrying generated commands derived from the
        // properties created just above.
        planSparkAppExecutionRepository.saveAllAndFlush(planSparkAppExecutions.stream().map(sparkTransitionAppExecution -> {
            // reload the execution so that the properties created above are attached
            planSparkAppExecutionRepository.refresh(sparkTransitionAppExecution);
            return saveTransitionExecutionCommandsFromProperties(sparkTransitionAppExecution);
        }).toList());
    }

    /**
     * Builds one row per source execution, stamped with the plan's latest version and holding no
     * generated command yet.
     */
    private List<PlanSparkAppExecution> createTransitionAppExecution(Plan plan, Collection<SparkAppExecution> sparkAppExecutions) {
        return planSparkAppExecutionRepository.saveAllAndFlush(
                sparkAppExecutions.stream().map(sparkAppExecution -> PlanSparkAppExecution.builder()
                        .planId(plan.getId())
                        .planVersionNo(plan.getLatestVersionNo())
                        .executionId(sparkAppExecution.getExecutionId())
                        .serverId(sparkAppExecution.getServerId())
                        .clusterId(sparkAppExecution.getClusterId())
                        .executionCommand(sparkAppExecution.getExecutionCommand())
                        .build()).collect(Collectors.toSet()));
    }

    /**
     * Each id is looked up in the latest version, and the first missing one throws, leaving later
     * ids unprocessed; this method calls no save itself.
     */
    public void saveTransitionExecutionCommandsFromProperties(Long planId, Collection<String> executionIds) {
        for (String executionId : executionIds) {
            PlanSparkAppExecution planSparkAppExecution = getPlanSparkAppExecution(planId, executionId);
            saveTransitionExecutionCommandsFromProperties(planSparkAppExecution);
        }
    }

    /**
     * Both generatedCommand and executionCommand receive the same value, so any earlier manual
     * edit of the execution command is overwritten by the property-derived one.
     */
    private PlanSparkAppExecution saveTransitionExecutionCommandsFromProperties(PlanSparkAppExecution planSparkAppExecution) {
        String generatedCommand = PlanSparkAppExecutionPropertyService.getExecutionCommandFromProperties(planSparkAppExecution);
        planSparkAppExecution.setGeneratedCommand(generatedCommand);
        planSparkAppExecution.setExecutionCommand(generatedCommand);
        return planSparkAppExecution;
    }

    /**
     * The flush pushes the bulk delete right away, so later queries in the same persistence
     * context do not see the removed rows.
     */
    public void deletePlanSparkAppExecutions(@NotNull Plan plan) {
        planSparkAppExecutionRepository.deleteByPlanVersion(plan.getId(), plan.getLatestVersionNo());
        planSparkAppExecutionRepository.flush();
    }

    /**
     * Copies every latest-version execution and its properties to newPlanVersion, then removes the
     * old rows whose label version is not selected.
     */
    public void createNewPlanVersion(@NotNull Plan plan, @NotNull Integer newPlanVersion, @NotNull Set<LabelVersionPK> selectedLabelVersionIds) {
        List<PlanSparkAppExecution> newPlanSparkAppExecutions = new ArrayList<>();
        List<PlanSparkAppExecutionPK> deletedPlanSparkAppExecutionIds = new ArrayList<>();

        List<PlanSparkAppExecutionWithLabelVersion> sparkAppExecutionWithLabelVersions = planSparkAppExecutionRepository.findAllByPlanIdAndPlanVersionNoWithAssignedLabelVersion(plan.getId(), plan.getLatestVersionNo());
        for (PlanSparkAppExecutionWithLabelVersion sparkAppExecutionWithLabelVersion : sparkAppExecutionWithLabelVersions) {
            PlanSparkAppExecution planSparkAppExecution = sparkAppExecutionWithLabelVersion.planSparkAppExecution();

            // Property copies keep every field but the version, so properties line up with their
            // copied execution under the new version number.
            Set<PlanSparkAppExecutionProperty> newPlanSparkAppExecutionProperties = planSparkAppExecution.getPlanSparkAppExecutionProperties().stream()
                    .map(p -> PlanSparkAppExecutionProperty.builder()
                            .planId(p.getPlanId())
                            .planVersionNo(newPlanVersion)
                            .serverId(p.getServerId())
                            .clusterId(p.getClusterId())
                            .executionId(p.getExecutionId())
                            .sequenceId(p.getSequenceId())
                            .propertyName(p.getPropertyName())
                            .propertyValue(p.getPropertyValue())
                            .locationType(p.getLocationType())
                            .build()).collect(Collectors.toSet());

            // A copy is added whatever the label selection, so the new version starts with all
            // executions while only old rows are pruned; for example, with executions under labels
            // A, B and C and only A selected, three copies are saved and two old rows are deleted.
            newPlanSparkAppExecutions.add(
                    PlanSparkAppExecution.builder()
                            .planId(planSparkAppExecution.getPlanId())
                            .planVersionNo(newPlanVersion)
                            .executionId(planSparkAppExecution.getExecutionId())
                            .serverId(planSparkAppExecution.getServerId())
                            .clusterId(planSparkAppExecution.getClusterId())
                            .executionCommand(planSparkAppExecution.getExecutionCommand())
                            .generatedCommand(planSparkAppExecution.getGeneratedCommand())
                            .planSparkAppExecutionProperties(newPlanSparkAppExecutionProperties)
                            .build());

            if (!selectedLabelVersionIds.contains(sparkAppExecutionWithLabelVersion.labelVersionId())) {
                deletedPlanSparkAppExecutionIds.add(planSparkAppExecution.getId());
            }
        }

        // Old rows are deleted before the copies are saved, and both calls may receive empty
        // lists.
        planSparkAppExecutionRepository.deleteAllByIdInBatch(deletedPlanSparkAppExecutionIds);
        planSparkAppExecutionRepository.saveAllAndFlush(newPlanSparkAppExecutions);
    }

    /**
     * Returns true when anything was removed or added; an empty or null selection deletes all
     * latest-version executions and returns true even if none existed.
     */
    public boolean refreshConfigurations(@NotNull Plan plan, Set<PlanLabelVersion> selectedPlanLabelVersions) {
        if (CollectionUtils.isEmpty(selectedPlanLabelVersions)) {
            LOGGER.info("No Plan Label Versions selected for Plan ID: {}. Deleting all associated Spark App Executions.", plan.getId());
            deletePlanSparkAppExecutions(plan);
            return true;
        }

        // Collectors.toMap throws IllegalStateException if two stored rows share an execution id.
        Map<String, PlanSparkAppExecution> planSparkAppExecutions = planSparkAppExecutionRepository.
                findAllByPlanIdAndPlanVersionNo(plan.getId(), plan.getLatestVersionNo())
                .stream()
                .collect(Collectors.toMap(PlanSparkAppExecution::getExecutionId, Function.identity()));

        Set<String> labelSparkAppExecIds = selectedPlanLabelVersions.stream()
                .flatMap(planLabelVersion -> planLabelVersion.getSparkAppExecutions().stream())
                .map(SparkAppExecution::getExecutionId)
                .collect(Collectors.toSet());

        // Stored executions that no selected label version mentions are removed; for example,
        // stored {e1, e2} with labels giving {e2, e3} deletes e1.
        Set<PlanSparkAppExecutionPK> sparkAppExecutionIdsToDelete =
                planSparkAppExecutions.values().stream()
                        .filter(sparkAppExecution -> !labelSparkAppExecIds.contains(sparkAppExecution.getExecutionId()))
                        .map(PlanSparkAppExecution::getId)
                        .collect(Collectors.toSet());

        if (!sparkAppExecutionIdsToDelete.isEmpty()) {
            LOGGER.info("Deleting {} Spark App Executions from Plan ID: {}",
                    sparkAppExecutionIdsToDelete.size(), plan.getId());
            planSparkAppExecutionRepository.deleteAllByIdInBatch(sparkAppExecutionIdsToDelete);
        }

        // New executions are those not in the map captured before deletion; continuing the
        // example, e3 is added and the method returns true.
        Set<SparkAppExecution> newSparkAppExecutions = selectedPlanLabelVersions.stream()
                .flatMap(planLabelVersion -> planLabelVersion.getSparkAppExecutions().stream())
                .filter(sparkAppExecution -> !planSparkAppExecutions.containsKey(sparkAppExecution.getExecutionId()))
                .collect(Collectors.toSet());

        if (!newSparkAppExecutions.isEmpty()) {
            LOGGER.info("Adding {} new Spark App Executions to Plan ID: {}",
                    newSparkAppExecutions.size(), plan.getId());
            createPlanSparkAppExecution(plan, newSparkAppExecutions);
        }

        return !sparkAppExecutionIdsToDelete.isEmpty() || !newSparkAppExecutions.isEmpty();
    }

    /**
     * Unlike deletePlanSparkAppExecutions, no flush follows, and the deleted count only reaches
     * trace logging.
     */
    public void deleteByPlanVersion(
            @NotNull Long planId,
            @NotNull Integer latestVersionNo
    ) {
        final int deleted = planSparkAppExecutionRepository.deleteByPlanVersion(planId, latestVersionNo);
        LOGGER.trace("Deleted {} Spark app executions for planId={} and planVersionNo={}", deleted, planId, latestVersionNo);
    }

}
