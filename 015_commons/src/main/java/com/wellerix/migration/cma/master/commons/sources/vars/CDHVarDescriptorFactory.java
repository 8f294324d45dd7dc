/*
 * Turns a raw variable value into a descriptor whose value is computed by a supplier wrapped in a
 * MemoizedSupplier. The supplier either evaluates the value as an expression or falls back to a
 * default.
 */
package com.wellerix.migration.cma.master.commons.sources.vars;

import com.wellerix.migration.cma.master.commons.ansible.vars.VarDescriptor;
import com.wellerix.migration.cma.master.commons.ansible.vars.VarDescriptorFactory;
import com.wellerix.migration.cma.master.commons.core.MemoizedSupplier;
import com.wellerix.migration.cma.master.commons.domain.clusters.Cluster;
import com.wellerix.migration.cma.master.commons.el.ExpressionEvaluatorService;
import com.wellerix.migration.cma.master.commons.el.ExpressionUtils;

import java.util.Optional;
import java.util.function.Supplier;

public class CDHVarDescriptorFactory implements VarDescriptorFactory {

  private final ExpressionEvaluatorService expressionEvaluatorService;

  public CDHVarDescriptorFactory(ExpressionEvaluatorService expressionEvaluatorService) {
    this.expressionEvaluatorService = expressionEvaluatorService;
  }

  @Override
  public VarDescriptor create(String serviceName, String name, Object value, Object defaultValue,
                              Cluster sourceCluster, Cluster targetCluster, Long transitionId) {
    // Passes the arguments on in the order name, supplier, serviceName. The cluster and transition
    // arguments are not read here.
    return create(name, new MemoizedSupplier(getValue(value, defaultValue)), serviceName);
  }

  /**
   * The check runs inside the supplier, not at creation time. An expression value is evaluated
   * from its string form and never falls back to defaultValue. A null value yields defaultValue,
   * and any other value is returned unchanged; for example, value null with default 5 gives 5.
   */
  private Supplier<Object> getValue(Object value, Object defaultValue) {
    return () -> {
      if (ExpressionUtils.isExpression(value)) {
        return expressionEvaluatorService.evaluate(value.toString());
      }
      return Optional.ofNullable(value).orElse(defaultValue);
    };
  }
}
