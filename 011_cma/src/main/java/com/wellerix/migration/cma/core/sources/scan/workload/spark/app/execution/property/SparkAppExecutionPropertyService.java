/*
 * Serves Spark execution properties to callers and normalises an application-master execution's
 * stored properties. The search methods pass straight to the repository in read-only transactions.
 * The processing method adds a deploy-mode "conf" row and a "master" row, renames the single "jar"
 * row to "app_file" and the "arg" rows to numbered parameters, then refreshes the execution.
 */
package com.wellerix.migration.cma.core.sources.scan.workload.spark.app.execution.property;

import com.wellerix.migration.cma.commons.domain.scan.workload.SparkAppExecution;
import com.wellerix.migration.cma.commons.domain.scan.workload.SparkAppExecutionProperty;
import com.wellerix.migration.cma.commons.domain.scan.workload.SparkAppLocationType;
import com.wellerix.migration.cma.commons.domain.sources.SourcePK;
import com.wellerix.migration.cma.commons.sources.scan.workload.spark.SparkAppExecutionPropertyProvider;
import com.wellerix.migration.cma.core.sources.scan.workload.spark.app.execution.SparkAppExecutionRepository;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class SparkAppExecutionPropertyService implements SparkAppExecutionPropertyProvider {
    public static final String CONF_PROPERTY_NAME = "conf";
    public static final String MASTER_PROPERTY_NAME = "master";
    public static final String JAR_PROPERTY_NAME = "jar";
    public static final String ARG_PROPERTY_NAME = "arg";
    public static final String CONF_PROPERTY_VALUE = "spark.submit.deployMode=cluster";
    public static final String MASTER_SPARK_PARAMETER_NAME = "spark.master";
    public static final String MASTER_SPARK_PARAMETER_DEFAULT_VALUE = "yarn";
    /**
     * Fixed sequence ids for the two added rows. They are stored as the strings "-2" and "-1".
     */
    public static final Long CONF_PROPERTY_SEQUENCE_ID = -2L;
    public static final Long MASTER_PROPERTY_SEQUENCE_ID = -1L;

    private final SparkAppExecutionPropertyRepository sparkAppExecutionPropertyRepository;
    private final SparkAppExecutionRepository sparkAppExecutionRepository;

    public SparkAppExecutionPropertyService(SparkAppExecutionPropertyRepository sparkAppExecutionPropertyRepository,
                                            SparkAppExecutionRepository sparkAppExecutionRepository) {
        this.sparkAppExecutionPropertyRepository = sparkAppExecutionPropertyRepository;
        this.sparkAppExecutionRepository = sparkAppExecutionRepository;
    }

    @Transactional(readOnly = true)
    @Override
    public List<SparkAppExecutionProperty> search(Long transitionId, SparkAppLocationType locationType) {
        return sparkAppExecutionPropertyRepository.search(transitionId, locationType);
    }

    @Override
    @Transactional(readOnly = true)
    public List<SparkAppExecutionProperty> searchLabeledForTransition(Long transitionId) {
        return sparkAppExecutionPropertyRepository.searchLabeledForTransition(transitionId);
    }

    /**
     * A null or empty executionIds list widens the search to every property of the source instead
     * of returning nothing.
     */
    @Transactional(readOnly = true)
    public List<SparkAppExecutionProperty> search(SourcePK sourceId, List<String> executionIds) {
        if (CollectionUtils.isEmpty(executionIds)) {
            return sparkAppExecutionPropertyRepository.findAllBySourceServerIdAndSourceClusterId(sourceId.getSourceServerId(), sourceId.getSourceClusterId());
        }

        return sparkAppExecutionPropertyRepository.findAllBySourceServerIdAndSourceClusterIdAndExecutionIdIsIn(sourceId.getSourceServerId(), sourceId.getSourceClusterId(), executionIds);
    }

    @Transactional
    @Override
    public void processApplicationMasterSparkAppExecutionProperties(SparkAppExecution sparkAppExecution) {
        SparkAppExecutionProperty deployModeProperty = SparkAppExecutionProperty.builder()
            .sourceClusterId(sparkAppExecution.getSourceClusterId())
            .sourceServerId(sparkAppExecution.getSourceServerId())
            .executionId(sparkAppExecution.getExecutionId())
            .propertyName(CONF_PROPERTY_NAME)
            .propertyValue(CONF_PROPERTY_VALUE)
            .sequenceId(CONF_PROPERTY_SEQUENCE_ID.toString())
            .locationType(null)
            .sparkUser(sparkAppExecution.getSparkUser())
            .build();

        sparkAppExecutionPropertyRepository.saveAndFlush(deployModeProperty);

        // Takes spark.master from the execution's metadata and falls back to "yarn" when that
        // parameter is absent.
        String masterValue = sparkAppExecution.getSparkAppMetadata().getSparkParameter(MASTER_SPARK_PARAMETER_NAME, MASTER_SPARK_PARAMETER_DEFAULT_VALUE);
        SparkAppExecutionProperty masterProperty = SparkAppExecutionProperty.builder()
            .sourceClusterId(sparkAppExecution.getSourceClusterId())
            .sourceServerId(sparkAppExecution.getSourceServerId())
            .executionId(sparkAppExecution.getExecutionId())
            .propertyName(MASTER_PROPERTY_NAME)
            .propertyValue(masterValue)
            .sequenceId(MASTER_PROPERTY_SEQUENCE_ID.toString())
            .locationType(null)
            .sparkUser(sparkAppExecution.getSparkUser())
            .build();

        sparkAppExecutionPropertyRepository.saveAndFlush(masterProperty);

        // Both filters read the execution's in-memory property list. The conf and master rows
        // saved above are not part of it, so they are never picked up here.
        List<SparkAppExecutionProperty> jarProperties = sparkAppExecution.getSparkAppExecutionProperties().stream()
            .filter(sparkAppExecutionProperty -> sparkAppExecutionProperty.getPropertyName().equals(JAR_PROPERTY_NAME))
            .collect(Collectors.toList());
        List<SparkAppExecutionProperty> argProperties = sparkAppExecution.getSparkAppExecutionProperties().stream()
            .filter(sparkAppExecutionProperty -> sparkAppExecutionProperty.getPropertyName().equals(ARG_PROPERTY_NAME))
            .sorted(Comparator.comparingLong((SparkAppExecutionProperty property) -> Long.parseLong(property.getSequenceId())))
            .collect(Collectors.toList());

        // At most one jar is allowed. With two or more, the method fails after the conf and master
        // rows were flushed, and the transaction rollback removes them.
        if (jarProperties.size() > 1) {
            throw new IllegalStateException("Spark command with executionID '%s' contains more than 1 jar properties".formatted(sparkAppExecution.getExecutionId()));
        }

        // With no jar row, the arg rows keep the name "arg" and are not renumbered.
        if (jarProperties.size() == 1) {
            SparkAppExecutionProperty jarProperty = jarProperties.get(0);

            jarProperty.setPropertyName("app_file");
            sparkAppExecutionPropertyRepository.saveAndFlush(jarProperty);

            // Numbering starts at 1 in sequence order. For example, args with sequences 3, 1 and 7
            // become parameter2, parameter1 and parameter3.
            int argIndex = 1;
            for (SparkAppExecutionProperty argProperty : argProperties) {
                argProperty.setPropertyName("parameter" + argIndex++);
            }

            sparkAppExecutionPropertyRepository.saveAllAndFlush(argProperties);
        }

        // Called last, after every save and flush above, so the execution is refreshed only once
        // all its new and renamed rows are written.
        sparkAppExecutionRepository.refresh(sparkAppExecution);
    }
}
