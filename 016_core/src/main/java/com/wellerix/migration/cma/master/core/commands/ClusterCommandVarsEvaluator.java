/*
 * Turns a command's stored JSON vars into a flat map of strings, evaluating each string value as
 * an expression first.
 */
package com.wellerix.migration.cma.master.core.commands;

import com.wellerix.migration.cma.master.commons.domain.commands.ClusterCommand;
import com.wellerix.migration.cma.master.commons.el.ExpressionEvaluatorService;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang3.tuple.Pair;
import org.springframework.stereotype.Component;

@Component
public class ClusterCommandVarsEvaluator {
    private final ExpressionEvaluatorService expressionEvaluatorService;
    private final ObjectMapper objectMapper;

    public ClusterCommandVarsEvaluator(ExpressionEvaluatorService expressionEvaluatorService, ObjectMapper objectMapper) {
        this.expressionEvaluatorService = expressionEvaluatorService;
        this.objectMapper = objectMapper;
    }

    /**
     * The vars text must be a JSON object; parsing failures reach the caller as a
     * JsonProcessingException.
     */
    public Map<String, String> evaluateLocalCommandVars(ClusterCommand clusterCommand) throws JsonProcessingException {
        Map<String, Object> varsDefinition = objectMapper.readValue(
                clusterCommand.getVars(),
                new TypeReference<Map<String, Object>>() {
                }
        );

        return varsDefinition.entrySet().stream()
                .map(entry -> {
                            Object value = entry.getValue();
                            // Only string values are evaluated. Numbers, booleans, lists and
                            // nested objects are kept and converted with toString, so a JSON
                            // number 5 becomes "5".
                            if (entry.getValue() instanceof String) {
                                value = expressionEvaluatorService.evaluate((String) entry.getValue());
                            }
                            // A null value, whether from JSON null or from the evaluation, becomes
                            // the empty string, because Collectors.toMap rejects null values.
                            return Pair.of(entry.getKey(), Optional.ofNullable(value).orElse("").toString());
                        }
                )
                .collect(Collectors.toMap(Pair::getKey, Pair::getValue));

    }
}
