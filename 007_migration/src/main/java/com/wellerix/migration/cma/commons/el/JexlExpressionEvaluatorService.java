/*
 * Evaluates expressions with Apache Commons JEXL against the variables of an ExpressionContext.
 * Each input is first run as a JXLT template; if the output equals the input unchanged, it is run
 * again as a plain JEXL expression. evaluateText finds the expressions embedded in a text,
 * evaluates each one once and puts their string results back in place. The one-argument evaluate
 * gets a new context from the factory on each call.
 */
package com.wellerix.migration.cma.commons.el;

import com.wellerix.migration.am2cm.server.utils.HostUtils;
import com.wellerix.migration.am2cm.server.utils.RuntimeUtils;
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

/**
 * Apache Commons JEXL based implementation of {@link ExpressionEvaluatorService}.
 */
public class JexlExpressionEvaluatorService implements ExpressionEvaluatorService {

    private static final Logger LOGGER = LoggerFactory.getLogger(JexlExpressionEvaluatorService.class);
    /**
     * The engine is strict and not silent, so evaluation errors come out as JexlException instead
     * of null results. Parsed expressions are cached, up to 512 entries. The three utility classes
     * can be called through their namespace prefix, as in HostUtils:method(...).
     */
    private JexlEngine JEXL = new JexlBuilder()
            .cache(512)
            .strict(true)
            .silent(false)
            .namespaces(new HashMap<String, Object>(){{
                put("HostUtils", HostUtils.class);
                put("RuntimeUtils", RuntimeUtils.class);
                put("LdapUtils", LdapUtils.class);
            }})
            .create();

    private final ExpressionContextFactory expressionContextFactory;

    public JexlExpressionEvaluatorService(ExpressionContextFactory expressionContextFactory) {
        this.expressionContextFactory = expressionContextFactory;
    }

    @Override
    public Object evaluate(String expression) {
        return evaluate(expression, expressionContextFactory.create());
    }

    @Override
    public Object evaluate(String expression, ExpressionContext context) {
        try {
            JexlContext jexlContext = new MapContext(context.getContext());
            Object result = evaluateJxltExpression(expression, jexlContext);
            // A template with no ${...} or #{...} parts returns its own text. For example, "a + b"
            // comes back as "a + b", so it is then evaluated as JEXL to get the sum.
            if (Objects.equals(expression, result)) {
                result = evaluateJexlExpression(expression, jexlContext);
            }
            LOGGER.debug("{} => {}", expression, result);
            return result;
        } catch (JexlException e) {
            // Only JexlException is wrapped here; other runtime exceptions pass through unchanged.
            throw new ExpressionEvaluateException(String.format("An error occurred while evaluating the %s expression", expression), e);
        }
    }

    @Override
    public String evaluateText(ExpressionContext expressionContext, String textWithExpressions) {
        String result = textWithExpressions;
        // Null or blank text is returned as given, with nothing evaluated.
        if (StringUtils.isNotBlank(textWithExpressions)) {
            // Each result is converted to its string form, a null result to an empty string. A
            // repeated expression key makes toMap throw.
            Map<String, String> expressions = ExpressionUtils.extractExpressionsFromText(textWithExpressions)
                    .stream()
                    .collect(Collectors.toMap(Function.identity(),
                            v -> Objects.toString(evaluate(v, expressionContext), "")));

            // Every occurrence of each expression text is replaced with its value, in the map's
            // iteration order.
            for (Map.Entry<String, String> evaluatedExpression : expressions.entrySet()){
                result = result.replace(evaluatedExpression.getKey(), evaluatedExpression.getValue());
            }
        }

        return result;
    }

    private Object evaluateJexlExpression(String expression, JexlContext context) {
        JexlExpression e = JEXL.createExpression(expression);
        Object result = e.evaluate(context);
        LOGGER.debug("Evaluate jexl expression! {} => {}", expression, result);
        return result;
    }

    private Object evaluateJxltExpression(String expression, JexlContext context) {
        // A new JXLT engine is built from the shared JEXL engine on every call.
        JxltEngine jxlt = JEXL.createJxltEngine();
        JxltEngine.Expression e = jxlt.createExpression(expression);
        Object result = e.evaluate(context);
        LOGGER.debug("Evaluate jxlt expression! {} => {}", expression, result);
        return result;
    }

}
