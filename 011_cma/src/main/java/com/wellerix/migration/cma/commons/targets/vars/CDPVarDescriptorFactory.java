/*
 * Builds variable descriptors whose value is resolved by a supplier instead of being fixed when
 * the descriptor is made. create wraps the resolving supplier in a MemoizedSupplier and passes it,
 * with the name and service name, to the interface's other create overload. The resolver evaluates
 * expression values through the injected evaluator and otherwise falls back from value to default
 * value.
 */
package com.wellerix.migration.cma.commons.targets.vars;

import com.wellerix.migration.cma.commons.ansible.vars.VarDescriptor;
import com.wellerix.migration.cma.commons.ansible.vars.VarDescriptorFactory;
import com.wellerix.migration.cma.commons.core.MemoizedSupplier;
import com.wellerix.migration.cma.commons.domain.sources.SourceCluster;
import com.wellerix.migration.cma.commons.domain.targets.TargetCluster;
import com.wellerix.migration.cma.commons.el.ExpressionEvaluatorService;
import com.wellerix.migration.cma.commons.el.ExpressionUtils;

import java.util.Optional;
import java.util.function.Supplier;

public class CDPVarDescriptorFactory implements VarDescriptorFactory {

	private final ExpressionEvaluatorService expressionEvaluatorService;

	public CDPVarDescriptorFactory(ExpressionEvaluatorService expressionEvaluatorService) {
		this.expressionEvaluatorService = expressionEvaluatorService;
	}

	@Override
	public VarDescriptor create(String serviceName, String name, Object value, Object defaultValue, SourceCluster sourceCluster, TargetCluster targetCluster, Long transitionId) {
		// The source cluster, target cluster and transition id are not used. The value is not
		// computed here, only when the supplier is called.
		return create(name, new MemoizedSupplier<>(getValue(value, defaultValue)), serviceName);
	}
	
	private Supplier<Object> getValue(Object value, Object defaultValue) {
		return () -> {
			// An expression is passed to the evaluator as its string form, and the default value
			// is never used for it.
			if (ExpressionUtils.isExpression(value)) {
				return expressionEvaluatorService.evaluate(value.toString());
			}
			// Only a null value falls back. For example, value null with default 8080 gives 8080,
			// while value false with default true stays false.
			return Optional.ofNullable(value).orElse(defaultValue);
		};
	}

}
