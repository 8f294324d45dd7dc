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

/**
 * Manages the Spark App execution records of a Plan. Each record is keyed by Plan id, Plan version
 * number and execution id, and most lookups here use the Plan's latest version.
 */
@Service
@Validated
@AllArgsConstructor
public class PlanSparkAppExecutionService implements PlanSparkAppExecutionProvider {
    private static final Logger LOGGER = LoggerFactory.getLogger(PlanSparkAppExecutionService.class);

    private final PlanSparkAppExecutionRepository planSparkAppExecutionRepository;

    private final PlanSparkAppExecutionPropertyService planSparkAppExecutionPropertyService;

    private final PlanService planService;

    private final SparkAppExecutionPropertyService sparkAppExecutionPropertyService;

    private final Context context;

    /**
     * Fetch the execution id and application names of the Plan's Spark App executions
     * @param planId Plan id
     * @param planVersionNo Plan version number; the latest version is used when absent
     * @return metadata of the Plan's Spark App executions
     */
    @Transactional
    public List<PlanSparkAppExecutionMetadataView> getPlanSparkAppExecutionMetadata(
            Long planId, Optional<Integer> planVersionNo) {
        // The Plan is loaded only to supply the latest version number when no version is given.
        Plan plan = planService.getPlan(planId);

        return planSparkAppExecutionRepository.findAllByPlanIdAndPlanVersionNo(
                        planId, planVersionNo.orElse(plan.getLatestVersionNo()))
                .stream().map(
                        transitionExecution -> new PlanSparkAppExecutionMetadataView(
                                transitionExecution.getExecutionId(),
                                transitionExecution.getSparkAppExecution().getAppNames()))
                .collect(Collectors.toList());
    }

    /**
     * Always reads the Plan's latest version. Throws PlanSparkAppExecutionNotFoundException when
     * that version has no row for the execution id.
     */
    public PlanSparkAppExecution getPlanSparkAppExecution(final Long planId, final String executionId) {
        Plan plan = planService.getPlan(planId);

        PlanSparkAppExecution planSparkAppExecution = planSparkAppExecutionRepository.findByPlanIdAndPlanVersionNoAndExecutionId(
                plan.getId(), plan.getLatestVersionNo(), executionId);
        if (planSparkAppExecution == null) {
            throw new PlanSparkAppExecutionNotFoundException(planId, executionId);
        }
        return planSparkAppExecution;
    }

    @Transactional
    public String getPlanSparkAppExecutionGeneratedCommand(final PlanSparkAppExecution sparkTransitionAppExecution,
                                                           final PlanSparkAppExecutionPropertiesView propertiesView) {
        // Uses each property's target value. A sequence id that is not a plain integer makes
        // Integer.parseInt throw NumberFormatException.
        List<SparkAppExecutionUtil.SparkProperty> properties = propertiesView.getProperties().stream().map(
                p -> SparkAppExecutionUtil.SparkProperty
                        .builder()
                        .name(p.getPropertyName())
                        .value(p.getTargetValue())
                        .sequenceId(Integer.parseInt(p.getSequenceId()))
                        .build()
        ).collect(Collectors.toList());

        // The command is rebuilt from the stored execution command, not from the generated
        // command.
        return SparkAppExecutionUtil.getExecutionCommandFromProperties(sparkTransitionAppExecution.getExecutionCommand(),
                properties);
    }

    @Transactional
    public PlanSparkAppExecution updateExecutionCommand(Long planId, String executionId,
                                                        UpdateExecutionCommandRequest request) {
        PlanSparkAppExecution planSparkAppExecution = getPlanSparkAppExecution(
                planId, executionId);
        // Only the execution command is replaced; the generated command keeps its previous value.
        planSparkAppExecution.setExecutionCommand(request.executionCommand());

        return planSparkAppExecutionRepository.saveAndFlush(planSparkAppExecution);
    }

    @Transactional
    @Override
    public List<PlanSparkAppExecution> getPlanSparkAppExecutionsByTransitionId(Long transitionId) {
        return planSparkAppExecutionRepository.findAllByTransitionId(transitionId);
    }

    /**
     * Create Spark App Execution configuration for Plan based on the scanned information (Label versions)
     * @param plan Plan for which the configuration is being created
     */
    public void createSparkAppExecutionConfigurationFromClusterLabels(Plan plan) {
        // Nothing is created unless the transition context marks Spark workload for migration.
        TransitionAdditionalParam transitionAdditionalParam =
                context.getTransitionContext().getTransitionAdditionalParam();
        if (!transitionAdditionalParam.isSparkWorkloadToMigrate()) {
            LOGGER.info("There is no Spark workload to migrate for Plan ID: {}", plan.getId());
            return;
        }

        // Only each label's latest version is read. Collecting into a Set merges executions that
        // several labels share, as far as SparkAppExecution equality allows.
        final Set<SparkAppExecution> sparkAppExecutions = transitionAdditionalParam.getLabels().stream()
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
     * The order matters. Commands are formatted first, then the Plan rows are saved, then their
     * properties are created, and last each row is reloaded and its command regenerated from those
     * properties.
     */
    private void createPlanSparkAppExecution(Plan plan,
                                             Collection<SparkAppExecution> sparkAppExecutions) {
        // Identify the type of execution located in the command and create the formatted command
        sparkAppExecutions.stream()

                // Get the Spark App executions
                // which do not have the formatted command
                .filter(sparkAppExecution -> StringUtils.isBlank(sparkAppExecution.getFormattedExecutionCommand()))
                .forEach(sparkAppExecution -> {
                    // Keep the original command. The setter below overwrites it, while the
                    // substring and the formatted command both need the unmodified text.
                    String executionCommand = sparkAppExecution.getExecutionCommand();

                    // Extract the type of Spark execution from the command, e.g. APPLICATION MASTER, SPARK SUBMIT
                    SparkAppExecutionType executionType = SparkAppExecutionType.getSparkAppExecutionType(executionCommand);

                    // In case of APPLICATION_MASTER, the properties have to be extracted from the command first
                    if (executionType.equals(SparkAppExecutionType.APPLICATION_MASTER)) {
                        // Must run before the property list is read below, so that the extracted
                        // properties are included in the formatted command.
                        sparkAppExecutionPropertyService.processApplicationMasterSparkAppExecutionProperties(
                                sparkAppExecution);
                    }

                    // Assumes the command starts with the class path of the detected type. If the
                    // class path has 12 characters, the first 12 characters of the command are
                    // replaced by the executor of the Spark version. A command shorter than the
                    // class path throws StringIndexOutOfBoundsException.
                    sparkAppExecution.setExecutionCommand(
                            sparkAppExecution.getCmSparkVersion().sparkExecutor +
                                    // Take whatever is after the spark class path and use it as the execution command
                                    executionCommand.substring(executionType.getClassPath().length()));

                    // Create a formatted command from the properties of the execution
                    List<SparkAppExecutionUtil.SparkProperty> properties = sparkAppExecution
                            .getSparkAppExecutionProperties().stream().map(
                                    p -> SparkAppExecutionUtil.SparkProperty
                                            .builder()
                                            .name(p.getPropertyName())
                                            .value(p.getPropertyValue())
                                            .sequenceId(Integer.parseInt(p.getSequenceId()))
                                            .build()
                            ).toList();

                    // Built from the original command, not from the rewritten one set above.
                    String formattedCommand = SparkAppExecutionUtil.getExecutionCommandFromProperties(
                            executionCommand, properties);
                    sparkAppExecution.setFormattedExecutionCommand(formattedCommand);
                });

        // Create PlanSparkApp executions out of the SparkApp executions.
        final List<PlanSparkAppExecution> planSparkAppExecutions = createTransitionAppExecution(plan, sparkAppExecutions);

        // Runs after the executions are saved, so the properties can be attached to existing Plan
        // rows.
        planSparkAppExecutionPropertyService.createPlanSparkAppExecutionProperties(plan, sparkAppExecutions);

        // Refresh before accessing to retrieve the properties identified above.
        // Then create the executable commands from the properties extracted
        planSparkAppExecutionRepository.saveAllAndFlush(planSparkAppExecutions
                .stream().map(sparkTransitionAppExecution -> {
                    // Refreshing discards this entity's in-memory state. Any change made to it
                    // before this point and not yet flushed is lost.
                    planSparkAppExecutionRepository.refresh(sparkTransitionAppExecution);
                    // Overwrites the execution command with the generated one before the batch is
                    // saved.
                    return saveTransitionExecutionCommandsFromProperties(sparkTransitionAppExecution);
                }).toList());
    }

    /**
     * Rows get the Plan's latest version. Executions that were formatted above carry the rewritten
     * execution command; the others keep the command they already had.
     */
    private List<PlanSparkAppExecution> createTransitionAppExecution(Plan plan,
                                                                               Collection<SparkAppExecution> sparkAppExecutions) {
        return planSparkAppExecutionRepository.saveAllAndFlush(sparkAppExecutions
                .stream()
                .map(sparkAppExecution -> PlanSparkAppExecution.builder()
                        .planId(plan.getId())
                        .planVersionNo(plan.getLatestVersionNo())
                        .executionId(sparkAppExecution.getExecutionId())
                        .serverId(sparkAppExecution.getServerId())
                        .clusterId(sparkAppExecution.getClusterId())
                        .executionCommand(sparkAppExecution.getExecutionCommand())
                        .build()
                ).collect(Collectors.toSet()));
    }

    /**
     * Convert the entered latest execution properties into execution command
     *
     * @param planId     Plan id
     * @param executionIds Spark execution ids
     */
    public void saveTransitionExecutionCommandsFromProperties(
            final Long planId, final Collection<String> executionIds) {
        // Each id is looked up in the latest Plan version. An unknown id throws at that point, and
        // the ids before it have already been processed.
        for (String executionId : executionIds) {
            PlanSparkAppExecution planSparkAppExecution = getPlanSparkAppExecution(
                    planId, executionId);
            saveTransitionExecutionCommandsFromProperties(planSparkAppExecution);
        }
    }

    /**
     * Convert the entered latest execution properties into execution command.
     *
     * It takes the properties associated to a Plan, and constructs the executable command
     * replacing the new properties set.
     *
     * @param planSparkAppExecution transition execution object.
     * @return transition execution object.
     */
    private PlanSparkAppExecution saveTransitionExecutionCommandsFromProperties(
            PlanSparkAppExecution planSparkAppExecution) {

        // Both fields receive the same value, so the previous execution command is replaced by the
        // generated one.
        String generatedCommand = PlanSparkAppExecutionPropertyService.getExecutionCommandFromProperties(
                planSparkAppExecution);
        planSparkAppExecution.setGeneratedCommand(generatedCommand);
        planSparkAppExecution.setExecutionCommand(generatedCommand);

        return planSparkAppExecution;

    }

    /**
     * Delete Spark App Executions for the latest version of the given Plan
     * @param plan Plan for which the elements are being deleted
     */
    public void deletePlanSparkAppExecutions(@NotNull Plan plan) {
        // Flushing pushes the delete to the database right away, so later work in the same
        // persistence context does not collide with the removed rows.
        planSparkAppExecutionRepository.deleteByPlanVersion(plan.getId(), plan.getLatestVersionNo());
        planSparkAppExecutionRepository.flush();
    }

    /**
     * Creates new versions of Spark App executions
     *
     * @param plan Plan to be updated
     * @param newPlanVersion Plan version number assigned to the new version of Spark App execution
     * @param selectedLabelVersionIds List of label version ids from either the source or target labels
     *                               associated with the Plan for which objects are being versioned
     */
    public void createNewPlanVersion(final @NotNull Plan plan,
                                                 final @NotNull Integer newPlanVersion,
                                                 final @NotNull Set<LabelVersionPK> selectedLabelVersionIds) {
        // Every execution of the latest version is copied to the new version, including those
        // whose label version is no longer selected.
        List<PlanSparkAppExecution> newPlanSparkAppExecutions = new ArrayList<>();
        List<PlanSparkAppExecutionPK> deletedPlanSparkAppExecutionIds = new ArrayList<>();

        List<PlanSparkAppExecutionWithLabelVersion> sparkAppExecutionWithLabelVersions =
                planSparkAppExecutionRepository.findAllByPlanIdAndPlanVersionNoWithAssignedLabelVersion(
                plan.getId(), plan.getLatestVersionNo());

        // Iterate through lists of Spark App Executions for each Label Version
        for (PlanSparkAppExecutionWithLabelVersion sparkAppExecutionWithLabelVersion : sparkAppExecutionWithLabelVersions) {
            PlanSparkAppExecution planSparkAppExecution = sparkAppExecutionWithLabelVersion.planSparkAppExecution();

            // Create a new version for every Spark App execution property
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
                            .build())
                    .collect(Collectors.toSet());

            // Create a new version for every Spark App execution
            // Keep all the fields as they are
            newPlanSparkAppExecutions.add(PlanSparkAppExecution.builder()
                    .planId(planSparkAppExecution.getPlanId())

                    // Retain the versioning from the new Plan
                    .planVersionNo(newPlanVersion)
                    .executionId(planSparkAppExecution.getExecutionId())
                    .serverId(planSparkAppExecution.getServerId())
                    .clusterId(planSparkAppExecution.getClusterId())

                    // Generated and source command are being kept the same
                    .executionCommand(planSparkAppExecution.getExecutionCommand())
                    .generatedCommand(planSparkAppExecution.getGeneratedCommand())

                    // Retain the properties for the same Plan Spark App Execution ID
                    .planSparkAppExecutionProperties(newPlanSparkAppExecutionProperties)
                    .build());

            // Delete the executions whose label version is no longer selected
            if (!selectedLabelVersionIds.contains(sparkAppExecutionWithLabelVersion.labelVersionId())) {
                // This is the id of the existing latest-version row, not of the copy built above.
                deletedPlanSparkAppExecutionIds.add(planSparkAppExecution.getId());
            }
        }

        // The batch delete runs as a single query before the new rows are inserted.
        planSparkAppExecutionRepository.deleteAllByIdInBatch(deletedPlanSparkAppExecutionIds);
        planSparkAppExecutionRepository.saveAllAndFlush(newPlanSparkAppExecutions);
    }

    /**
     * Synchronizes Spark application executions with the list of Label Version IDs assigned to the Plan.
     * If Label Versions are present in the list, then the method checks the execution ids associated to every Spark application.
     * If an application's execution id is not present in the list, it is being deleted.
     * If there is an execution id present in the list but it is not associated with the Plan Spark executions list, then a new
     * Plan Spark application execution is created for that execution id. This includes all the related properties.
     * @param plan Plan to be associated with Spark App executions
     * @param selectedPlanLabelVersions List of Plan Label versions assigned to the Plan. Can be empty
     * @return true if any Spark App execution was deleted or added
     */
    public boolean refreshConfigurations(@NotNull Plan plan,
                                         Set<PlanLabelVersion> selectedPlanLabelVersions) {

        // A null or empty selection removes every execution of the latest version. It reports a
        // change even if there was nothing to remove.
        if (CollectionUtils.isEmpty(selectedPlanLabelVersions)) {
            LOGGER.info("No Plan Label Versions selected for Plan ID: {}. Deleting all associated Spark App Executions.",
                    plan.getId());
            deletePlanSparkAppExecutions(plan);
            return true;
        }

        // Collectors.toMap throws IllegalStateException if two rows of this Plan version share an
        // execution id.
        Map<String, PlanSparkAppExecution> planSparkAppExecutions =
                planSparkAppExecutionRepository.findAllByPlanIdAndPlanVersionNo(
                                plan.getId(), plan.getLatestVersionNo())
                        .stream()
                        .collect(Collectors.toMap(PlanSparkAppExecution::getExecutionId, Function.identity()));

        // 1. Get the list of Spark App Executions present in the List of Plan Label versions
        Set<String> labelSparkAppExecIds = selectedPlanLabelVersions.stream()
                .flatMap(planLabelVersion -> planLabelVersion.getSparkAppExecutions().stream())
                .map(SparkAppExecution::getExecutionId)
                .collect(Collectors.toSet());

        // 2. Delete all Spark App Executions associated to the Plan version which are not present in the Label versions
        Set<PlanSparkAppExecutionPK> sparkAppExecutionIdsToDelete = planSparkAppExecutions.values().stream()
                .filter(sparkAppExecution -> !labelSparkAppExecIds.contains(sparkAppExecution.getExecutionId()))
                .map(PlanSparkAppExecution::getId)
                .collect(Collectors.toSet());
        // Skips the batch delete call entirely when there is nothing to remove.
        if (!sparkAppExecutionIdsToDelete.isEmpty()) {
            LOGGER.info("Deleting {} Spark App Executions from Plan ID: {}",
                    sparkAppExecutionIdsToDelete.size(), plan.getId());
            planSparkAppExecutionRepository.deleteAllByIdInBatch(sparkAppExecutionIdsToDelete);
        }

        // 3. Get the list of Spark App Executions present in the Label versions but not in the Plan version
        // and create Spark App Execution objects that will be assigned to the Plan version
        Set<SparkAppExecution> newSparkAppExecutions = selectedPlanLabelVersions.stream()
                .flatMap(planLabelVersion -> planLabelVersion.getSparkAppExecutions().stream())
                .filter(sparkAppExecution -> !planSparkAppExecutions.containsKey(sparkAppExecution.getExecutionId()))
                .collect(Collectors.toSet());
        if (!newSparkAppExecutions.isEmpty()) {
            LOGGER.info("Adding {} new Spark App Executions to Plan ID: {}",
                    newSparkAppExecutions.size(), plan.getId());
            // Unlike the label-based creation, this path does not check whether Spark workload is
            // marked for migration.
            createPlanSparkAppExecution(plan, newSparkAppExecutions);
        }

        // Reports a change when at least one row was deleted or added.
        return !sparkAppExecutionIdsToDelete.isEmpty() || !newSparkAppExecutions.isEmpty();
    }

    /**
     * Bulk delete spark application executions associated with the given planId and planVersion.
     *
     * @param planId        plan id
     * @param latestVersionNo plan latest version.
     */
    public void deleteByPlanVersion(@NotNull Long planId, @NotNull Integer latestVersionNo) {

        // The returned count is used only for trace logging.
        int deleted = planSparkAppExecutionRepository.deleteByPlanVersion(planId, latestVersionNo);

        LOGGER.trace("Deleted {} Spark app executions for planId={} and planVersionNo={}", deleted, planId, latestVersionNo);
    }

}
