/*
 * Stores Spark metadata for one execution as a JPA entity, keyed by source server id, source
 * cluster id and execution id through SparkAppExecutionPK. Spark parameters, system parameters and
 * classpath entries are kept as raw TEXT columns. getSparkParameter parses the stored parameter
 * text on every call with a shared mapper that accepts single-quoted JSON, and returns one named
 * field as text or a caller-supplied default. The one-to-one link to SparkAppExecution is owned by
 * that entity and loaded lazily.
 */
package com.wellerix.migration.cma.commons.domain.scan.workload;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.Id;
import jakarta.persistence.IdClass;
import jakarta.persistence.OneToOne;
import jakarta.persistence.Transient;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.SuperBuilder;

import org.apache.commons.lang3.StringUtils;

@Entity
@IdClass(SparkAppExecutionPK.class)
@SuperBuilder
@Getter
@Setter
@ToString
@AllArgsConstructor
@NoArgsConstructor
public class SparkAppMetadata {

    /**
     * Shared, static and therefore not mapped; configured once in the static block below, before
     * any call to getSparkParameter can use it.
     */
    @Transient
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    static {
        OBJECT_MAPPER.configure(JsonParser.Feature.ALLOW_SINGLE_QUOTES, true);
    }

    @Id
    private Long sourceServerId;

    @Id
    private String sourceClusterId;

    @Id
    private String executionId;

    @Column(columnDefinition = "TEXT")
    private String sparkParameters;

    @Column(columnDefinition = "TEXT")
    private String systemParameters;

    @Column(columnDefinition = "TEXT")
    private String classpathEntries;

    /**
     * mappedBy places the join column on SparkAppExecution's sparkAppMetadata field, so this side
     * only reads the link.
     */
    @OneToOne(mappedBy = "sparkAppMetadata", fetch = FetchType.LAZY)
    SparkAppExecution sparkAppExecutions;

    /**
     * Blank stored text, a null tree or a missing field all yield defaultValue; a present field is
     * returned through asText, e.g. {'spark.executor.memory':'4g'} gives "4g".
     */
    @Transient
    public String getSparkParameter(String parameterName, String defaultValue) {
        if (StringUtils.isBlank(sparkParameters)) {
            return defaultValue;
        }
        try {
            JsonNode jsonNode = OBJECT_MAPPER.readTree(sparkParameters);
            if (jsonNode == null) {
                return defaultValue;
            }
            JsonNode parameterNode = jsonNode
                    .get(parameterName);
            if (parameterNode == null) {
                return defaultValue;
            }
            return parameterNode.asText();
        } catch (JsonProcessingException e) {
            // Malformed JSON becomes an unchecked exception carrying the raw text and the three
            // key values, so callers are not forced to handle a checked exception.
            throw new IllegalStateException(
                    "Error during parsing spark parameters: '%s', sourceServerId: '%s', sourceClusterId: '%s', executionId: '%s', error: '%s'".formatted(
                            sparkParameters, sourceServerId, sourceClusterId, executionId, e.getMessage()));
        }
    }
}
