/*
 * Answers gRPC requests for the variable contexts of an execution, turning each
 * ExpressionVarContext from ExpressionVarContextProvider into a protobuf VariableContext. Each
 * entry of a context becomes a Variable. A Supplier is resolved first, then the value is tried as
 * a primitive, then as a string list. Anything else is logged and sent as an empty value. The
 * lookup runs inside a transaction, and any exception during fetch or conversion is logged and
 * returned to the client through onError.
 */
package com.wellerix.migration.cma.master.grpc.vars;

import com.wellerix.migration.cma.master.commons.el.ExpressionVarContext;
import com.wellerix.migration.cma.master.commons.vars.ExpressionVarContextProvider;
import com.wellerix.migration.cma.master_agent.v1.ListVariable;
import com.wellerix.migration.cma.master_agent.v1.Variable;
import com.wellerix.migration.cma.master_agent.v1.VariableContext;
import com.wellerix.migration.cma.master_agent.v1.VariableContextRequest;
import com.wellerix.migration.cma.master_agent.v1.VariableContextResponse;
import com.wellerix.migration.cma.master_agent.v1.VariableServiceGrpc;
import com.google.protobuf.Empty;

import io.grpc.stub.StreamObserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import net.devh.boot.grpc.server.service.GrpcService;

import org.springframework.transaction.annotation.Transactional;

@Slf4j
@GrpcService
@RequiredArgsConstructor
public class VariableMasterService extends VariableServiceGrpc.VariableServiceImplBase{

    private final ExpressionVarContextProvider expressionVarContextProvider;

    @Override
    @Transactional
    public void getVariableContexts(VariableContextRequest request, StreamObserver<VariableContextResponse> responseObserver) {

        try {
            List<ExpressionVarContext<?>> expressionVarContexts = expressionVarContextProvider.getExpressionVarContexts(request.getExecutionId(), request.getVarContextIdList());

            // A null or empty result is not an error: the client gets the default response, which
            // has no execution id and no contexts.
            if (expressionVarContexts == null || expressionVarContexts.isEmpty()) {
                log.warn("No variable contexts found for execution ID: {}", request.getExecutionId());
                responseObserver.onNext(VariableContextResponse.getDefaultInstance());
                responseObserver.onCompleted();
                return;
            }

            // Each context's variable name becomes its id and is also passed to convertToVariable
            // for log messages.
            var response = VariableContextResponse
                    .newBuilder()
                    .setExecutionId(request.getExecutionId())
                    .addAllVariableContexts(
                            expressionVarContexts.stream()
                                    .map(context -> VariableContext.newBuilder()
                                            .setId(context.getVarName())
                                            .addAllVariables(
                                                    context.entrySet().stream()
                                                            .map(stringEntry -> convertToVariable(context.getVarName(), stringEntry)).toList())
                                            .build()
                                    ).toList()
                    ).build();

            responseObserver.onNext(response);
            responseObserver.onCompleted();
        } catch (Exception e) {
            log.error("Error fetching variables", e);
            responseObserver.onError(e);
        }
    }

    private Variable convertToVariable(String varName, Map.Entry<String, ?> entry) {
        var builder = Variable.newBuilder().setKey(entry.getKey());

        Object value = entry.getValue();
        // The supplier is evaluated once here, so the client receives its result rather than the
        // supplier.
        if (value instanceof Supplier<?> supplierValue) {
            value = supplierValue.get();
        }

        // Null, including a supplier that returned null, becomes an empty value; otherwise the
        // string list form is tried only when the primitive form failed.
        if (value == null) {
            builder.setEmptyValue(Empty.getDefaultInstance());
        } else if (!setPrimitiveValue(builder, value) && !setStringListValue(builder, value)) {
            logUnsupportedType(varName, entry.getKey(), value);
            builder.setEmptyValue(Empty.getDefaultInstance());
        }

        return builder.build();
    }

    /**
     * Matches exactly these boxed types; other numbers such as Float, Short or BigDecimal return
     * false.
     */
    private boolean setPrimitiveValue(Variable.Builder builder, Object value) {
        if (value instanceof String stringValue) {
            builder.setStringValue(stringValue);
            return true;
        } else if (value instanceof Integer intValue) {
            builder.setIntValue(intValue);
            return true;
        } else if (value instanceof Long longValue) {
            builder.setLongValue(longValue);
            return true;
        } else if (value instanceof Boolean booleanValue) {
            builder.setBoolValue(booleanValue);
            return true;
        } else if (value instanceof Double doubleValue) {
            builder.setDoubleValue(doubleValue);
            return true;
        }
        return false;
    }

    /**
     * Attempts to set the provided object as a string list value in the {@link Variable.Builder}.
     * The object can be:
     * <ul>
     *   <li>A {@code List<String>}</li>
     *   <li>A {@code String[]}</li>
     *   <li>A non-empty {@code Iterable<String>}</li>
     * </ul>
     *
     * @param builder the {@link Variable.Builder} to set the value in
     * @param value   the object to set as a string list value
     * @return {@code true} if the object was successfully set as a string list value,
     *         {@code false} otherwise
     */
    private boolean setStringListValue(Variable.Builder builder, Object value) {
        // Any non-String element, null included, fails this check; for example ["a", 1] falls to
        // the Iterable branch, which rejects it too. An empty list passes allMatch and is sent as
        // an empty string list.
        if (value instanceof List<?> listValue && listValue.stream().allMatch(String.class::isInstance)) {

            List<String> stringList = listValue.stream().map(o -> (String) o).toList();
            builder.setStringListValue(ListVariable.newBuilder().addAllStringListValues(stringList).build());

            return true;
        } else if (value instanceof String[] arrayValue) {

            // List.of throws on a null element, which ends the whole call through the catch in
            // getVariableContexts.
            builder.setStringListValue(ListVariable.newBuilder().addAllStringListValues(List.of(arrayValue)).build());
            return true;
        } else if (value instanceof Iterable<?> iterableValue) {

            List<String> collected = new ArrayList<>();

            // Returns at the first non-String element, before anything is set on the builder.
            for(var e: iterableValue) {
                if (e instanceof String s) {
                    collected.add(s);
                } else {
                    return false;
                }
            }

            // An empty Iterable that is not a List, such as an empty Set, sets nothing and is
            // logged as unsupported.
            if (!collected.isEmpty()) {
                builder.setStringListValue(ListVariable.newBuilder().addAllStringListValues(collected).build());
                return true;
            }
        }
        return false;
    }

    private void logUnsupportedType(String varName, String key, Object value) {
        // Any Iterable reaching here was rejected by setStringListValue, so its warning notes the
        // element types.
        if (value instanceof Iterable<?>) {
            log.warn("Unsupported variable type for key {} in var {} (iterable contains non-strings)", key, varName);
        } else {
            log.warn("Unsupported variable type for key {} in var {}", key, varName);
        }
    }

}
