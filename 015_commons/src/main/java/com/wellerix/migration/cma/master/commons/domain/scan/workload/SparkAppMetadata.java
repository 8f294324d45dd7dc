/*
 * Stores per-execution Spark metadata under a composite key of server, cluster and execution id,
 * keeping the Spark parameters, system parameters and classpath as raw text columns.
 * getSparkParameter parses the stored Spark parameter text as JSON on every call and returns one
 * top-level field as text. A single shared mapper that accepts single-quoted JSON does the
 * parsing.
 */
package com.wellerix.migration.cma.master.commons.domain.scan.workload;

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

@Getter
@Setter
@ToString
@Entity
@SuperBuilder
@NoArgsConstructor @AllArgsConstructor
@IdClass(SparkAppExecutionPK.class)
public class SparkAppMetadata {
    @Transient
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    static {
        // Lets stored text such as {'spark.master':'yarn'} parse; without this, single-quoted
        // input makes readTree throw.
        OBJECT_MAPPER.configure(JsonParser.Feature.ALLOW_SINGLE_QUOTES, true);
    }

    @Id
    private Long serverId;
    @Id
    private String clusterId;
    @Id
    private String executionId;
    @Column(columnDefinition = "TEXT")
    private String sparkParameters;
    @Column(columnDefinition = "TEXT")
    private String systemParameters;
    @Column(columnDefinition = "TEXT")
    private String classpathEntries;
    @OneToOne(mappedBy = "sparkAppMetadata", fetch = FetchType.LAZY)
    SparkAppExecution sparkAppExecutions;

    @Transient
    public String getSparkParameter(String parameterName, String defaultValue) {
        if (StringUtils.isBlank(sparkParameters)) {
            return defaultValue;
        }
        try {
            // Nothing is cached, so each lookup re-parses the whole text; a blank value has
            // already returned the default above.
            JsonNode jsonNode = OBJECT_MAPPER.readTree(sparkParameters);
            if (jsonNode == null) {
                return defaultValue;
            }
            // Only top-level keys are looked up, and a dotted name such as spark.executor.cores is
            // matched as one literal key.
            JsonNode parameterNode = jsonNode.get(parameterName);
            if (parameterNode == null) {
                return defaultValue;
            }
            // Scalars come back in text form, so {'spark.executor.cores': 4} yields "4" for that
            // key.
            return parameterNode.asText();
        } catch (JsonProcessingException e) {
            // A parse failure becomes an unchecked exception carrying the raw text and all three
            // key parts.
            throw new IllegalStateException("Error during parsing spark parameters: '%s', serverId: '%s', clusterId: '%s', executionId: '%s', error: '%s'".formatted(sparkParameters, serverId, clusterId, executionId, e.getMessage()));
        }
    }
}
