/*
 * Turns a command's stored vars JSON into a map of name to string value for local use. Each String
 * value is passed through ExpressionEvaluatorService and replaced by its result; numbers, booleans
 * and nested values are kept as parsed. Each value then becomes text, with null turned into "", so
 * {"n": 3, "p": "expr"} yields n → "3" and p → the evaluated result as text. A malformed vars
 * string makes the method throw JsonProcessingException.
 */
package com.wellerix.migration.cma.core.commands;

import com.wellerix.migration.cma.commons.domain.commands.ClusterCommand;
import com.wellerix.migration.cma.commons.el.ExpressionEvaluatorService;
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

    public ClusterCommandVarsEvaluator(ExpressionEvaluatorService expressionEvaluatorService,
                                       ObjectMapper objectMapper) {
        this.expressionEvaluatorService = expressionEvaluatorService;
        this.objectMapper = objectMapper;
    }

    public Map<String, String> evaluateLocalCommandVars(ClusterCommand clusterCommand)
            throws JsonProcessingException {
        Map<String, Object> varsDefinition = objectMapper.readValue(
                clusterCommand.getVars(), new TypeReference<Map<String, Object>>() {
                }
        );
        return varsDefinition.entrySet().stream()
                .map(
                        entry -> {
                            Object value = entry.getValue();
                            if (entry.getValue() instanceof String) {
                                value = expressionEvaluatorService.evaluate((String) entry.getValue());
                            }
                            return Pair.of(entry.getKey(), Optional.ofNullable(value).orElse("").toString());
                        }
                ).collect(Collectors.toMap(Pair::getKey, Pair::getValue));
    }
}
