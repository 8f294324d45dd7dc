/*
 * Reads, creates, updates and deletes the per-transition copies of Spark app executions through
 * the repository, and builds a command from a set of edited properties. A new record takes its
 * command from the target execution when one exists for the same transition and execution id, and
 * otherwise from the source execution. An update passes the changed record to the target service
 * before saving it. Every public method runs in a transaction.
 */
package com.wellerix.migration.cma.core.transitions.configuration.spark.execution;

import com.wellerix.migration.cma.commons.domain.scan.workload.SparkAppExecution;
import com.wellerix.migration.cma.commons.domain.scan.workload.SparkAppExecutionUtil;
import com.wellerix.migration.cma.commons.domain.scan.workload.SparkTargetAppExecution;
import com.wellerix.migration.cma.commons.domain.scan.workload.SparkTransitionAppExecution;
import com.wellerix.migration.cma.commons.exceptions.ApiException;
import com.wellerix.migration.cma.commons.transitions.configuration.spark.SparkTransitionAppExecutionProvider;
import com.wellerix.migration.cma.core.targets.datasets.workload.spark.SparkTargetAppExecutionService;
import com.wellerix.migration.cma.core.transitions.configuration.spark.execution.properties.SparkTransitionAppExecutionPropertiesView;

import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class SparkTransitionAppExecutionService implements SparkTransitionAppExecutionProvider {
    private static final Logger LOGGER = LoggerFactory.getLogger(SparkTransitionAppExecutionService.class);
    private final SparkTransitionAppExecutionRepository sparkTransitionAppExecutionRepository;
    private final SparkTargetAppExecutionService sparkTargetAppExecutionService;

    public SparkTransitionAppExecutionService(
            SparkTransitionAppExecutionRepository sparkTransitionAppExecutionRepository,
            SparkTargetAppExecutionService sparkTargetAppExecutionService) {
        this.sparkTransitionAppExecutionRepository = sparkTransitionAppExecutionRepository;
        this.sparkTargetAppExecutionService = sparkTargetAppExecutionService;
    }

    @Transactional
    public List<SparkTransitionAppExecutionMetadataView> getTransitionAppExecutionMetadata(
            Long transitionId
    ) {
        // Each entry takes its app names from the linked source execution, so that link must be
        // present on every stored record of the transition.
        return sparkTransitionAppExecutionRepository.findAllByTransitionId(transitionId)
                .stream()
                .map(transitionExecution -> new SparkTransitionAppExecutionMetadataView(
                        transitionExecution.getExecutionId(),
                        transitionExecution.getSparkAppExecution().getAppNames())
                )
                .collect(Collectors.toList());
    }

    @Transactional
    public SparkTransitionAppExecution getTransitionAppExecutionByExecutionId(
            Long transitionId,
            String executionId
    ) {
        return sparkTransitionAppExecutionRepository.findByTransitionIdAndExecutionId(transitionId, executionId);
    }

    @Transactional
    public String getTransitionAppExecutionGeneratedCommand(
            SparkTransitionAppExecution sparkTransitionAppExecution,
            SparkTransitionAppExecutionPropertiesView properties
    ) {
        // Each posted property becomes a SparkProperty. The sequence id arrives as text and is
        // parsed, so a property with sequence id "3" gets 3, while a non-numeric value throws
        // NumberFormatException and no command is built.
        List<SparkAppExecutionUtil.SparkProperty> sparkProperties = properties.getProperties()
                .stream()
                .map(p -> SparkAppExecutionUtil.SparkProperty.builder()
                        .name(p.getPropertyName())
                        .value(p.getTargetValue())
                        .sequenceId(Integer.parseInt(p.getSequenceId()))
                        .build())
                .collect(Collectors.toList());

        // The command given as the base is the transition's stored command, not the source
        // execution's command.
        return SparkAppExecutionUtil.getExecutionCommandFromProperties(
                sparkTransitionAppExecution.getExecutionCommand(), sparkProperties
        );
    }

    @Transactional
    public SparkTransitionAppExecution updateTransitionAppExecution(SparkTransitionAppExecutionView definition) {
        SparkTransitionAppExecution def = sparkTransitionAppExecutionRepository
                .findByTransitionIdAndExecutionId(definition.getTransitionId(), definition.getExecutionId());

        // A missing record is logged and then thrown as an ApiException before any field is
        // changed.
        if (def == null) {
            LOGGER.error(String.format("No Spark App execution with %s path for the transition", definition.getExecutionId()));
            throw new ApiException(String.format("No Spark App execution with %s path for the transition", definition.getExecutionId()));
        }

        // Only the target command is taken from the view; its other fields are not copied onto the
        // record.
        def.setExecutionCommand(definition.getTargetCommand());
        // The target side receives the changed record before the transition row is saved and
        // flushed.
        sparkTargetAppExecutionService.saveTargetAppExecutions(List.of(def));

        // saveAndFlush writes the change at once and returns the entity that the resource maps
        // back to a view.
        return sparkTransitionAppExecutionRepository.saveAndFlush(def);
    }

    @Override
    @Transactional
    public List<SparkTransitionAppExecution> getTransitionAppExecutions(Long transitionId) {
        // Same query as the metadata listing, but it returns the entities themselves for callers
        // of the provider interface.
        return sparkTransitionAppExecutionRepository.findAllByTransitionId(transitionId);
    }

    @Override
    @Transactional
    public SparkTransitionAppExecution createTransitionAppExecution(
            Long transitionId,
            SparkAppExecution sparkAppExecution
    ) {
        // Null when no target execution exists for this transition and execution id.
        SparkTargetAppExecution sparkTargetAppExecution = sparkTargetAppExecutionService.getTargetAppExecution(transitionId, sparkAppExecution.getExecutionId());
        // For example, if a target execution exists, its command is copied; if not, the source
        // execution's command is used, and saveAndFlush writes the new row at once.
        return sparkTransitionAppExecutionRepository.saveAndFlush(SparkTransitionAppExecution.builder()
                .transitionId(transitionId)
                .executionId(sparkAppExecution.getExecutionId())
                .sourceServerId(sparkAppExecution.getSourceServerId())
                .sourceClusterId(sparkAppExecution.getSourceClusterId())
                .executionCommand(sparkTargetAppExecution == null ? sparkAppExecution
                        .getExecutionCommand() : sparkTargetAppExecution.getExecutionCommand())
                .build());
    }

    @Transactional
    public void deleteTransitionAppExecutions(Long transitionId) {
        // Removes every record of the transition. The flush sends the deletes to the database at
        // once, so later statements in the same transaction see the rows gone.
        sparkTransitionAppExecutionRepository.deleteAllByTransitionId(transitionId);
        sparkTransitionAppExecutionRepository.flush();
    }
}
