package com.wellerix.migration.cma.master.core.el;

import com.wellerix.migration.cma.master.commons.el.ExpressionContextFactory;
import com.wellerix.migration.cma.master.commons.el.ExpressionEvaluatorService;
import com.wellerix.migration.cma.master.commons.el.JexlExpressionEvaluatorService;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Expression language configuration for AM2CM. Sets up an EL processor which handles CMA variables.
 */
@Configuration
public class ELConfiguration {
  /**
   * Returns a context aware (wrt CMA variables) expression evaluator service.
   * @param expressionContextFactory factory creating the expression contexts used during evaluation
   * @return an instance of {@link ExpressionEvaluatorService}
   */
  @Bean
  ExpressionEvaluatorService expressionEvaluatorService(ExpressionContextFactory expressionContextFactory) {
    // Each evaluation draws its variables from contexts built by the injected factory, so what an
    // expression can resolve depends on what that factory puts in.
    return new JexlExpressionEvaluatorService(expressionContextFactory);
  }
}
