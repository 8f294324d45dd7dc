/*
 * Saves a formatted copy of a Spark app execution. It takes an existing execution and an already
 * formatted command string, and stores a new record keyed by the execution's source server, source
 * cluster and execution IDs.
 */
package com.wellerix.migration.cma.core.transitions.configuration.spark.execution.formatted;

import com.wellerix.migration.cma.commons.domain.scan.workload.SparkAppExecution;
import com.wellerix.migration.cma.commons.domain.scan.workload.SparkFormattedAppExecution;
import com.wellerix.migration.cma.commons.transitions.configuration.spark.SparkFormattedAppExecutionProvider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class SparkFormattedAppExecutionService implements SparkFormattedAppExecutionProvider {
    private static final Logger LOGGER =
            LoggerFactory.getLogger(SparkFormattedAppExecutionService.class);

    private final SparkFormattedAppExecutionRepository sparkFormattedAppExecutionRepository;

    public SparkFormattedAppExecutionService(SparkFormattedAppExecutionRepository sparkFormattedAppExecutionRepository) {
        this.sparkFormattedAppExecutionRepository = sparkFormattedAppExecutionRepository;
    }

    /**
     * Only the three key fields are copied from the given execution, and the command comes only
     * from formattedCommand. saveAndFlush writes the row at once, so any constraint failure shows
     * up in this call and rolls back the transaction.
     */
    @Override
    @Transactional
    public SparkFormattedAppExecution createFormattedSparkAppExecution(SparkAppExecution sparkAppExecution, String formattedCommand) {

        return sparkFormattedAppExecutionRepository.saveAndFlush(SparkFormattedAppExecution.builder()
                .sourceServerId(sparkAppExecution.getSourceServerId())
                .sourceClusterId(sparkAppExecution.getSourceClusterId())
                .executionId(sparkAppExecution.getExecutionId())
                .executionCommand(formattedCommand)
                .build());
    }

}
