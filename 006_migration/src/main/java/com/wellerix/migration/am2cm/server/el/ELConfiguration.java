/*
 * Registers the expression evaluator as a Spring bean. It is backed by the JEXL implementation and
 * receives the expression context factory that Spring injects into this method.
 */
package com.wellerix.migration.am2cm.server.el;

import com.wellerix.migration.cma.commons.el.ExpressionContextFactory;
import com.wellerix.migration.cma.commons.el.ExpressionEvaluatorService;
import com.wellerix.migration.cma.commons.el.JexlExpressionEvaluatorService;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class ELConfiguration {

  @Bean
  ExpressionEvaluatorService expressionEvaluatorService(ExpressionContextFactory expressionContextFactory) {
    return new JexlExpressionEvaluatorService(expressionContextFactory);
  }
}
