/*
 * Creates variable descriptors whose value is resolved lazily. Expression values are evaluated
 * through the evaluator service; anything else is used as given, falling back to the sample when
 * the value is null.
 */
package com.wellerix.migration.cma.commons.sources.vars;

import com.wellerix.migration.cma.commons.ansible.vars.VarDescriptor;
import com.wellerix.migration.cma.commons.ansible.vars.VarDescriptorFactory;
import com.wellerix.migration.cma.commons.core.MemoizedSupplier;
import com.wellerix.migration.cma.commons.domain.sources.SourceCluster;
import com.wellerix.migration.cma.commons.domain.targets.TargetCluster;
import com.wellerix.migration.cma.commons.el.ExpressionEvaluatorService;
import com.wellerix.migration.cma.commons.el.ExpressionUtils;

import java.util.Optional;
import java.util.function.Supplier;

public class CDHVarDescriptorFactory implements VarDescriptorFactory {

    private final ExpressionEvaluatorService expressionEvaluatorService;

    public CDHVarDescriptorFactory(ExpressionEvaluatorService expressionEvaluatorService) {
        this.expressionEvaluatorService = expressionEvaluatorService;
    }

    @Override
    public VarDescriptor create(String serviceName, String name, Object value, Object sampleValue,
                                SourceCluster sourceCluster, TargetCluster targetCluster, Long transitionId) {
        // The lambda from getValue is wrapped in a MemoizedSupplier before being handed to the
        // three-argument create.
        return create(name, new MemoizedSupplier(getValue(value, sampleValue)), serviceName);
    }

    private Supplier<Object> getValue(Object v, Object sample) {
        return () -> {
            // The expression check runs first, so an expression is evaluated and never returned as
            // raw text.
            if (ExpressionUtils.isExpression(v)) {
                return expressionEvaluatorService.evaluate(v.toString());
            }
            // For example, v null with sample 10 gives 10, while a non-expression v "abc" gives
            // "abc" even when a sample exists.
            return Optional.ofNullable(v).orElse(sample);
        };
    }

}
