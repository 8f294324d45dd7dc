/*
 * Requests variable contexts for a command execution from the master over a blocking gRPC stub and
 * converts each returned context into an ExpressionVarContext. The typed variables of each context
 * become a plain name-to-value map. The context id selects a registered class in
 * ExpressionVar.ALL_VARS, which is built reflectively from that map. When no class or usable
 * constructor exists, a generic key-value context named by the id is returned instead. Any failure
 * is logged and rethrown as a RuntimeException.
 */
package com.wellerix.migration.cma.agent.core.vars;

import com.wellerix.migration.cma.master.commons.el.ExpressionVarContext;
import com.wellerix.migration.cma.master.commons.vars.ExpressionVar;
import com.wellerix.migration.cma.master.commons.vars.KeyValueVarContext;
import com.wellerix.migration.cma.master_agent.v1.VariableContextRequest;
import com.wellerix.migration.cma.master_agent.v1.VariableContextResponse;
import com.wellerix.migration.cma.master_agent.v1.VariableServiceGrpc;

import java.lang.reflect.InvocationTargetException;
import java.util.AbstractMap;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import net.devh.boot.grpc.client.inject.GrpcClient;

import org.springframework.stereotype.Component;

@Component
@Slf4j
public class VariableMasterClient {
    private final VariableServiceGrpc.VariableServiceBlockingStub blockingStub;

    /**
     * The stub is bound to the gRPC client channel configured under the name cma-master.
     */
    public VariableMasterClient(@GrpcClient("cma-master") VariableServiceGrpc.VariableServiceBlockingStub blockingStub) {
        this.blockingStub = blockingStub;
    }

    public List<ExpressionVarContext<?>> getExpressionVariableContexts(Long executionId, Collection<String> variableNames) {
        try {
            LOGGER.info("Fetching expression variable contexts for execution: {}", executionId);

            // The request carries the execution id and the requested names as variable context
            // ids. A null id fails on unboxing and surfaces as the wrapped RuntimeException.
            VariableContextRequest request = VariableContextRequest.newBuilder()
                    .setExecutionId(executionId)
                    .addAllVarContextId(variableNames)
                    .build();

            LOGGER.debug("Requesting variable contexts for execution {}: {}", executionId, variableNames);
            // This call blocks until the master replies, and errors raised by the stub are caught
            // below and wrapped.
            VariableContextResponse response = blockingStub.getVariableContexts(request);
            LOGGER.info("Received {} variable contexts for execution: {}", response.getVariableContextsCount(), executionId);

            return response.getVariableContextsList().stream()
                    .map(variableContext -> {
                        LOGGER.debug("Processing variable context: id={}", variableContext.getId());
                        // Each protobuf variable is turned into an entry according to its value
                        // case, and string lists keep their protobuf list.
                        Map<String, ?> vars = variableContext.getVariablesList().stream()
                                .map(variable -> switch (variable.getValueCase()) {
                                    case STRING_VALUE -> Map.entry(variable.getKey(), variable.getStringValue());
                                    case INT_VALUE -> Map.entry(variable.getKey(), variable.getIntValue());
                                    case LONG_VALUE -> Map.entry(variable.getKey(), variable.getLongValue());
                                    case DOUBLE_VALUE -> Map.entry(variable.getKey(), variable.getDoubleValue());
                                    case BOOL_VALUE -> Map.entry(variable.getKey(), variable.getBoolValue());
                                    case STRING_LIST_VALUE ->
                                            Map.entry(variable.getKey(), variable.getStringListValue().getStringListValuesList());
                                    // Unset and empty values map to a null value, which needs
                                    // SimpleEntry because Map.entry rejects nulls.
                                    case VALUE_NOT_SET, EMPTY_VALUE -> new AbstractMap.SimpleEntry<String, Object>(variable.getKey(), null);
                                })
                                .collect(HashMap::new, (m, v) -> m.put(v.getKey(), v.getValue()), HashMap::putAll);

                        Class<? extends ExpressionVarContext<?>> varContextClass = ExpressionVar.ALL_VARS.get(variableContext.getId());
                        if (varContextClass != null) {
                            LOGGER.debug("Found ExpressionVarContext class: {}", varContextClass.getName());
                            try {
                                // The registered class must have a public constructor taking a
                                // single Map, and the result keeps that class's own var name.
                                ExpressionVarContext<?> expressionVarContext = varContextClass.getConstructor(Map.class).newInstance(vars);
                                LOGGER.debug("Created ExpressionVarContext: id={}", expressionVarContext.getVarName());
                                return expressionVarContext;
                            } catch (NoSuchMethodException e) {
                                // A missing constructor or a failed instantiation is only logged
                                // at debug level and falls through to the generic context below.
                                LOGGER.debug("No constructor found for ExpressionVarContext class: {}", varContextClass.getName());
                            } catch (InstantiationException | InvocationTargetException | IllegalAccessException e) {
                                LOGGER.debug("Failed to instantiate ExpressionVarContext class: {}", varContextClass.getName(), e);
                            }
                        } else {
                            LOGGER.debug("No ExpressionVarContext class found for variable context ID: {}", variableContext.getId());
                        }

                        // The anonymous subclass names the fallback context after the context id,
                        // so it can still be merged by that name.
                        return new KeyValueVarContext(vars) {
                            @Override
                            public String getVarName() {
                                return variableContext.getId();
                            }
                        };
                    })
                    .toList();
        } catch (Exception e) {
            LOGGER.error("Failed to fetch expression variable contexts for execution: {}", executionId, e);
            // Checked and unchecked errors alike end up wrapped here, so the caller gets either
            // the complete list or an exception.
            throw new RuntimeException("Error fetching expression variable contexts", e);
        }
    }
}
