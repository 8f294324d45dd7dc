/*
 * Evaluates expressions with Apache Commons JEXL against the variable map of an ExpressionContext.
 * evaluate first runs the input as a JXLT template, which resolves ${...} parts, and only when
 * that returns the input unchanged evaluates it again as a plain JEXL expression. evaluateText
 * extracts inline expressions with ExpressionUtils, evaluates each through evaluate and
 * substitutes the results into the text. The no-context overload takes its context from the
 * injected ExpressionContextFactory, and JEXL failures surface as ExpressionEvaluateException.
 */
package com.wellerix.migration.cma.commons.el;

import com.wellerix.migration.am2cm.server.utils.RuntimeUtils;
import com.wellerix.migration.cma.commons.utils.HostUtils;
import com.wellerix.migration.cma.commons.utils.LdapUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.jexl3.JexlBuilder;
import org.apache.commons.jexl3.JexlContext;
import org.apache.commons.jexl3.JexlEngine;
import org.apache.commons.jexl3.JexlException;
import org.apache.commons.jexl3.JexlExpression;
import org.apache.commons.jexl3.JxltEngine;
import org.apache.commons.jexl3.MapContext;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JexlExpressionEvaluatorService implements ExpressionEvaluatorService {

  private static final Logger LOGGER = LoggerFactory.getLogger(JexlExpressionEvaluatorService.class);

  /**
   * Strict, non-silent mode makes undefined variables and errors throw JexlException instead of
   * yielding null; up to 512 parsed expressions are cached, and the namespaces let expressions
   * call static methods, e.g. StringUtils:upperCase(x).
   */
  private JexlEngine JEXL = new JexlBuilder().cache(512).strict(true).silent(false)
      .namespaces(new HashMap<String, Object>() {
        {
          put("HostUtils", HostUtils.class);
          put("RuntimeUtils", RuntimeUtils.class);
          put("LdapUtils", LdapUtils.class);
          put("StringUtils", StringUtils.class);
        }
      }).create();
  private final ExpressionContextFactory expressionContextFactory;

  public JexlExpressionEvaluatorService(final ExpressionContextFactory expressionContextFactory) {
    this.expressionContextFactory = expressionContextFactory;
  }

  @Override
  public Object evaluate(final String expression) {
    return evaluate(expression, expressionContextFactory.create());
  }

  @Override
  public Object evaluate(final String expression, final ExpressionContext context) {
    try {
      final JexlContext jexlContext = new MapContext(context.getContext());
      // With a = 5, "${a}" resolves here to 5, while "a + 1" contains no ${...}, comes back as the
      // same string and is then evaluated as JEXL to 6.
      Object result = evaluateJxltExpression(expression, jexlContext);
      if (Objects.equals(expression, result)) {
        result = evaluateJexlExpression(expression, jexlContext);
      }
      LOGGER.debug("{} => {}", expression, result);
      return result;
    } catch (final JexlException e) {
      throw new ExpressionEvaluateException(String.format("An error occurred while "
          + "evaluating the %s expression", expression), e);
    }
  }

  @Override
  public String evaluateText(final ExpressionContext expressionContext, final String textWithExpressions) {
    String result = textWithExpressions;
    // Null, empty or whitespace-only text is returned as it came in.
    if (StringUtils.isNotBlank(textWithExpressions)) {
      // Each distinct expression is evaluated once, and the merge keeps the first on duplicates.
      // Every result is converted to its text form, so numbers and booleans are inserted as text, null as "".
      final Map<String, String> expressions = ExpressionUtils.extractExpressionsFromText(textWithExpressions).stream()
          .collect(Collectors.toMap(Function.identity(), entry -> Objects.toString(this.evaluate(entry, expressionContext), ""),
              (first, second) -> first));
      for (final Map.Entry<String, String> evaluatedExpression : expressions.entrySet()) {
        // String.replace swaps every occurrence of the expression, so repeated expressions in the
        // text all receive the single evaluated value.
        result = result.replace(evaluatedExpression.getKey(), evaluatedExpression.getValue());
      }
    }
    return result;
  }

  private Object evaluateJexlExpression(final String expression, final JexlContext context) {
    final JexlExpression e = JEXL.createExpression(expression);
    final Object result = e.evaluate(context);
    LOGGER.debug("Evaluate jexl expression! {} => {}", expression, result);
    return result;
  }

  private Object evaluateJxltExpression(final String expression, final JexlContext context) {
    final JxltEngine jxlt = JEXL.createJxltEngine();
    // A template with no ${...} or #{...} parts evaluates to its own text, which the equality
    // check in evaluate uses to fall back to plain JEXL.
    final JxltEngine.Expression e = jxlt.createExpression(expression);
    final Object result = e.evaluate(context);
    LOGGER.debug("Evaluate jxlt expression! {} => {}", expression, result);
    return result;
  }
}
